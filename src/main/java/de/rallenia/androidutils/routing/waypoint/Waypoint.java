/*
 * A point of a route, holding the Location it was given.
 */
package de.rallenia.androidutils.routing.waypoint;

import android.location.Location;

/**
 * A point of a route.
 */
public class Waypoint {

	private Location location;

	public Waypoint(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

}
