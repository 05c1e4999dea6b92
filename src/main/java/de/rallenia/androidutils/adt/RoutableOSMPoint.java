/*
 * Point usable as a routing node: the cost to another point is the straight-line distance in
 * meters from Location.distanceTo, and subclasses decide whether the point is an intersection.
 */
package de.rallenia.androidutils.adt;

import android.location.Location;

import de.rallenia.androidutils.graphrouting.RoutingEnabledNode;

import java.security.InvalidParameterException;
import java.util.HashMap;

public abstract class RoutableOSMPoint extends OSMPoint implements
		RoutingEnabledNode<RoutableOSMPoint> {

	public RoutableOSMPoint(long id, HashMap<String, String> attributes,
			Location l) {
		super(id, attributes, l);
	}

	public RoutableOSMPoint(OSMPoint point) {
		super(point);
	}

	public float getCosts(RoutableOSMPoint dest) {
		final Location loc = getLocation();
		// One exception instance, thrown when this point's location, dest or dest's location is
		// missing.
		RuntimeException error = new InvalidParameterException();
		if (loc==null || dest == null) {
			throw error;
		}
		final Location dloc = dest.getLocation();
		if (dloc==null) {
			throw error;
		}
		return loc.distanceTo(dloc);
	}

	public abstract boolean isIntersection();

}
