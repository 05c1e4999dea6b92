/*
 * Checks AStar on small graphs of Node objects in the plane. Each node's cost to a neighbour is
 * its Euclidean distance, and it ignores any RoutingFilter. One test shows the search picks the
 * cheaper path over the path with fewer hops. The other shows that an unreachable goal yields an
 * invalid, empty Route.
 */
package de.rallenia.androidutils.graphrouting.astar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.rallenia.androidutils.graphrouting.Route;
import de.rallenia.androidutils.graphrouting.RoutingEnabledNode;
import de.rallenia.androidutils.graphrouting.RoutingFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class AStarTest {

	/** A node in the plane; costs are straight-line distances, as for OSM points. */
	static class Node implements RoutingEnabledNode<Node> {
		final String name;
		final double x, y;
		final List<Node> next = new ArrayList<Node>();

		Node(String name, double x, double y) {
			this.name = name;
			this.x = x;
			this.y = y;
		}

		void link(Node other) {
			next.add(other);
			other.next.add(this);
		}

		public Collection<Node> getConnectedNodes() {
			return next;
		}

		/**
		 * The filter is ignored, so filtered and unfiltered routing see the same neighbours.
		 */
		public Collection<Node> getConnectedNodes(RoutingFilter f) {
			return next;
		}

		/**
		 * The straight-line distance, e.g. S(0,0) to B(30,-10) is sqrt(900+100) ≈ 31.6, so S-B-C-G
		 * totals 31.6+40+31.6 ≈ 103.2.
		 */
		public float getCosts(Node dest) {
			return (float) Math.hypot(dest.x - x, dest.y - y);
		}
	}

	/**
	 * Concatenates node names in iteration order, so a route S,B,C,G reads "SBCG".
	 */
	private static String names(Route<Node> route) {
		StringBuilder sb = new StringBuilder();
		for (Node n : route) {
			sb.append(n.name);
		}
		return sb.toString();
	}

	@Test
	public void findsTheShorterOfTwoPathsFromStartToGoal() {
		// S-A-G is two hops but 2*sqrt(50^2+40^2) = 128 long; S-B-C-G is three hops and 104 long
		Node s = new Node("S", 0, 0), a = new Node("A", 50, 40), g = new Node("G", 100, 0);
		Node b = new Node("B", 30, -10), c = new Node("C", 70, -10);
		s.link(a);
		a.link(g);
		s.link(b);
		b.link(c);
		c.link(g);

		Route<Node> route = new AStar<Node>().route(s, g);

		assertFalse(route.isInvalid());
		assertEquals("SBCG", names(route));
	}

	@Test
	public void givesAnInvalidRouteWhenNoPathExists() {
		Node s = new Node("S", 0, 0), a = new Node("A", 10, 0), island = new Node("I", 20, 0);
		s.link(a);

		Route<Node> route = new AStar<Node>().route(s, island);

		assertTrue(route.isInvalid());
		// An invalid route is also empty when iterated.
		assertFalse(route.iterator().hasNext());
	}
}
