/*
 * Combines the latest location fix, the HeadingModule's heading and Routing's current waypoint
 * into one turn angle toward the waypoint. It registers itself with SensorAdapter in the
 * constructor, and only the newest fix is kept, overwriting the previous one.
 */
package de.rallenia.androidutils.hcimodules.bearing;

import android.content.Context;
import android.location.Location;

import de.rallenia.androidutils.Util;
import de.rallenia.androidutils.hcimodules.heading.HeadingModule;
import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.sensors.SensorAdapter;
import de.rallenia.androidutils.sensors.SensorLocationListener;

/**
 * The direction to the destination, Routing's current waypoint, relative to the user's heading.
 * Follows the user's fixes and heading from construction on.
 */
public class BearingModule implements SensorLocationListener {

	private final Routing routing;
	private final HeadingModule headingModule;
	private Location userLocation;

	public BearingModule(Context context) {
		this.routing = Routing.getInstance(context);
		this.headingModule = new HeadingModule(context);
		SensorAdapter.getInstance(context).addLocationListener(this);
	}

	public boolean hasDestination() {
		return routing.hasCurrentWaypoint();
	}

	/**
	 * Degrees clockwise from the heading to the destination, in (-180, 180]; NaN until a fix, a
	 * heading and a destination are known.
	 */
	public float getRelativeDirection() {
		Location destination = routing.getCurrentWaypointLocation();
		if (destination == null || userLocation == null)
			return Float.NaN;
		// bearingTo gives the bearing from the user to the destination, and Util.difference turns
		// heading-to-bearing into a signed turn. For example, heading 350 and bearing 10 give 20,
		// a right turn. A NaN heading passes through as NaN.
		return (float) Util.difference(headingModule.getHeading(), userLocation.bearingTo(destination));
	}

	public HeadingModule getHeadingModule() {
		return headingModule;
	}

	@Override
	public void onLocationChanged(Location location) {
		userLocation = location;
	}
}
