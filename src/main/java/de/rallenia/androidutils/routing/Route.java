/*
 * Wraps an ordered list of waypoints.
 */
package de.rallenia.androidutils.routing;

import de.rallenia.androidutils.routing.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The waypoints Routing leads along, in order.
 */
public class Route {

	private List<Waypoint> waypoints;

	public Route(List<? extends Waypoint> waypoints) {
		// Copies the caller's list, so later changes to it leave the route alone; getWaypoints
		// returns this copy itself.
		this.waypoints = new ArrayList<Waypoint>(waypoints);
	}

	public List<Waypoint> getWaypoints() {
		return waypoints;
	}

}
