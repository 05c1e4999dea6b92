/*
 * Finds a cheapest node sequence between two nodes with A*. costs holds the best known cost from
 * the start, estimates holds that cost plus the heuristic, and cameFrom holds each node's
 * predecessor on its best path. The open queue is ordered by estimate.
 */
package de.rallenia.androidutils.graphrouting.astar;

import de.rallenia.androidutils.graphrouting.Route;
import de.rallenia.androidutils.graphrouting.RoutingEnabledNode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A* search over getConnectedNodes(). An edge costs getCosts(neighbour); the estimate from a node
 * to the goal is getCosts(goal), the straight-line distance, which never overestimates.
 */
public class AStar<T extends RoutingEnabledNode<T>> {

	public Route<T> route(T from, T to) {
		final Map<T, Float> costs = new HashMap<T, Float>();
		final Map<T, Float> estimates = new HashMap<T, Float>();
		Map<T, T> cameFrom = new HashMap<T, T>();
		Set<T> closed = new HashSet<T>();
		// The comparator reads estimates, so an entry's estimate must not change while it sits in
		// the queue; this is why each entry is removed before it is re-added.
		PriorityQueue<T> open = new PriorityQueue<T>(11, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return Float.compare(estimates.get(a), estimates.get(b));
			}
		});

		costs.put(from, 0f);
		estimates.put(from, from.getCosts(to));
		open.add(from);

		while (!open.isEmpty()) {
			T current = open.poll();
			if (current.equals(to)) {
				LinkedList<T> path = new LinkedList<T>();
				// The start has no cameFrom entry, so the walk back stops after adding it.
				for (T n = current; n != null; n = cameFrom.get(n)) {
					path.addFirst(n);
				}
				return new Route<T>(path);
			}
			closed.add(current);
			for (T next : current.getConnectedNodes()) {
				// Closed nodes are never reopened, which gives an optimal result only when the
				// heuristic is consistent.
				if (closed.contains(next)) {
					continue;
				}
				float cost = costs.get(current) + current.getCosts(next);
				Float known = costs.get(next);
				if (known == null || cost < known) {
					costs.put(next, cost);
					cameFrom.put(next, current);
					open.remove(next);
					estimates.put(next, cost + next.getCosts(to));
					open.add(next);
				}
			}
		}
		// An empty route signals that the open set ran dry without reaching the goal.
		return new Route<T>(new LinkedList<T>());
	}
}
