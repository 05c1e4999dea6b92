/*
 * A Waypoint subtype built from a single Location, adding no state or behaviour of its own.
 */
package de.rallenia.androidutils.routing.turnbyturn;

import android.location.Location;

import de.rallenia.androidutils.routing.waypoint.Waypoint;

public class DecisionPoint extends Waypoint {

	public DecisionPoint(Location waypointLocation) {
		super(waypointLocation);
	}

}
