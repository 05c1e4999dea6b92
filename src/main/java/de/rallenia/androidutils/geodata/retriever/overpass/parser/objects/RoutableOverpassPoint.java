/*
 * A routable map point that learns its neighbours from the ways it belongs to. The Way constructor
 * fills the way and ways fields, and only after that can the graph methods answer. Neighbour lists
 * and the crossing count are worked out on first use and cached, so later changes to way or ways
 * are not seen.
 */
package de.rallenia.androidutils.geodata.retriever.overpass.parser.objects;

import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.adt.OSMPoint;
import de.rallenia.androidutils.adt.RoutableOSMPoint;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.graphrouting.RoutingFilter;
import de.rallenia.androidutils.projection.ProjectionEnabledNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RoutableOverpassPoint extends RoutableOSMPoint implements ProjectionEnabledNode {

	/**
	 * First way that listed this point.
	 */
	public Way way;
	/**
	 * Null while the point lies on one way; once a second distinct way lists it, this set holds
	 * the first way too.
	 */
	public Set<Way> ways;
	GeodataRetrieverCallback callback = null;
	public Location location;
	public ArrayList<RoutableOverpassPoint> allNodes = null;
	private Point projection = null;
	/**
	 * -1 means not yet counted; isIntersection and countCrossingHighways fill it on first call.
	 */
	private int crossingHighways = -1;
	private boolean isCrossing = false;
	/**
	 * Filled by the first getConnectedNodes call and returned as is afterwards.
	 */
	private Collection<RoutableOSMPoint> connectedNodesCache = null;

	public RoutableOverpassPoint(long id, HashMap<String, String> attributes, GeodataRetrieverCallback callback,
			Location loc) {
		super(id, attributes, loc);
		this.location = loc;
		this.callback = callback;
	}

	public RoutableOverpassPoint(OSMPoint point, GeodataRetrieverCallback callback) {
		super(point);
		this.location = point.getLocation();
		this.callback = callback;
	}

	/**
	 * Gathers the previous and next point of this point on each way that has a highway tag,
	 * including service ways, and drops null ends. On a way a-b-c, point b yields a and c, and
	 * point a yields only b; a point on two such ways can yield up to four points.
	 */
	@Override
	public Collection<RoutableOSMPoint> getConnectedNodes() {
		Collection<RoutableOSMPoint> connectedNodes = null;

		if (this.connectedNodesCache != null) {
			connectedNodes = this.connectedNodesCache;
		} else {
			RoutableOverpassPoint[] nodes;
			connectedNodes = new ArrayList<RoutableOSMPoint>();
			if (this.ways == null) {
				if (this.way != null && this.way.getAttributes().containsKey("highway")) {
					nodes = this.way.getConnectedNodes(this);
					for (RoutableOverpassPoint n : nodes) {
						if (n != null) {
							connectedNodes.add(n);
						}
					}
				}
			} else {
				for (Way w : ways) {
					if (w.getAttributes().containsKey("highway")) {
						nodes = w.getConnectedNodes(this);
						for (RoutableOverpassPoint n : nodes) {
							if (n != null) {
								connectedNodes.add(n);
							}
						}
					}
				}
			}
			this.connectedNodesCache = connectedNodes; 
		}

		return connectedNodes;
	}

	@Override
	public int hashCode() {
		// Uses the id cast to int, so ids that differ only above the low 32 bits share a hash.
		return (int) id;
	}

	/**
	 * Counts on first call; when the point has no way at all the count stays -1 and the result is
	 * false.
	 */
	@Override
	public boolean isIntersection() {
		if (this.crossingHighways == -1) {
			this.countCrossingHighways();
		}
		return isCrossing;
	}

	/**
	 * Counts the highway ways through this point (service excluded) and decides whether they
	 * cross. Three or more count as a crossing. Exactly two count only if at least one runs
	 * through the point rather than starting or ending there: two roads ending at the point are
	 * one road going on, not a junction.
	 */
	public int countCrossingHighways() {
		if (this.crossingHighways == -1) {
			int count = 0;
			if (this.ways != null) {
				for (Way w : this.ways) {
					if (w.isHighway()) {
						count++;
					}
				}
			} else if (this.way != null) {
				if(this.way.isHighway()) {
					count = 1;
				}
			} else {
				// Returns without caching, so the next call counts again.
				return 0;
			}
			this.crossingHighways = count;
			if (this.crossingHighways < 2) {
				isCrossing = false;
			} else if (this.crossingHighways == 2) {
				// A count of exactly 2 implies ways is set, since the single-way branch yields at
				// most 1. The two highways are taken, passing over any other way.
				Iterator<Way> it = this.ways.iterator();
				Way way1 = it.next();
				while (!way1.isHighway())
					way1 = it.next();
				Way way2 = it.next();
				while (!way2.isHighway())
					way2 = it.next();
				// two ways that both start or end here only join, they do not cross
				if ((way1.nodes.get(0).equals(this) || (way1.nodes.get(way1.nodes.size() - 1).equals(this)))
						&& (way2.nodes.get(0).equals(this) || way2.nodes.get(way2.nodes.size() - 1).equals(this))) {
					isCrossing = false;
				} else {
					isCrossing = true;
				}
			} else {
				isCrossing = true;
			}
		}
		return this.crossingHighways;
	}

	public boolean isPartOfHighWay() {
		if (ways != null) {
			for (Way w : ways) {
				if (w.isHighway())
					return true;
			}
		} else if (way != null) {
			return way.isHighway();
		}
		return false;
	}

	@Override
	public float getCosts(RoutableOSMPoint dest) {
		// Cost is the straight-line distance in metres between the two locations.
		return this.location.distanceTo(dest.getLocation());
	}

	@Override
	public long getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return "Node: {" + this.id + "}";
	}

	@Override
	public Location getLocation() {
		return this.location;
	}

	@Override
	public void setProjection(Point proj) {
		this.projection = proj;
	}

	@Override
	public Point getProjection() {
		return this.projection;
	}

	@Override
	public Collection<RoutableOSMPoint> getConnectedNodes(RoutingFilter f) {
		// TODO implement Filters
		return this.getConnectedNodes();
	}
}
