/*
 * A single shared instance follows one route at a time. It registers with SensorAdapter for fixes
 * while a route is set and unregisters when the route is cleared or finished. currentWaypointIndex
 * only moves forward, one step per fix inside the radius. Once it passes the last waypoint,
 * hasCurrentWaypoint turns false and later fixes are ignored.
 */
package de.rallenia.androidutils.routing;

import android.content.Context;
import android.location.Location;

import de.rallenia.androidutils.routing.waypoint.Waypoint;
import de.rallenia.androidutils.sensors.SensorAdapter;
import de.rallenia.androidutils.sensors.SensorLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's current route and follows the user's fixes along it. A fix within the waypoint
 * radius of the current waypoint makes the next one current; a fix farther than
 * MAX_DISTANCE_FROM_ROUTE from the current leg means the route is left.
 */
public class Routing implements SensorLocationListener {

	public enum State {
		ROUTE_SET, ROUTE_CANCELLED, DESTINATION_REACHED, ROUTE_LEFT
	}

	private static final float WAYPOINT_RADIUS = 20;
	private static final float MAX_DISTANCE_FROM_ROUTE = 50;

	private static Routing instance;

	private final Context context;
	private final List<RoutingListener> listeners = new CopyOnWriteArrayList<RoutingListener>();
	private Route route;
	private int currentWaypointIndex;

	private Routing(Context context) {
		// Keeps only the application context, so the singleton does not hold on to an Activity
		// passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * The context of the first call is the one kept; later arguments are ignored.
	 */
	public static synchronized Routing getInstance(Context context) {
		if (instance == null)
			instance = new Routing(context);
		return instance;
	}

	/**
	 * Sets the route to follow from its first waypoint, or clears it with null.
	 */
	public void setRoute(Route route) {
		this.route = route;
		currentWaypointIndex = 0;
		if (route != null) {
			// SensorAdapter keeps its listeners in a set, so setting a new route while one is
			// active does not register twice.
			SensorAdapter.getInstance(context).addLocationListener(this);
			fireStateChanged(State.ROUTE_SET);
		} else {
			SensorAdapter.getInstance(context).removeLocationListener(this);
			fireStateChanged(State.ROUTE_CANCELLED);
		}
	}

	public Route getRoute() {
		return route;
	}

	public boolean hasCurrentWaypoint() {
		// For a route of three waypoints, index 3 means all were reached and this gives false; a
		// null route also gives false.
		return route != null && currentWaypointIndex < route.getWaypoints().size();
	}

	public int getCurrentWaypointIndex() {
		return currentWaypointIndex;
	}

	public Waypoint getWaypointAt(int index) {
		return route.getWaypoints().get(index);
	}

	public Location getCurrentWaypointLocation() {
		return hasCurrentWaypoint() ? getWaypointAt(currentWaypointIndex).getLocation() : null;
	}

	/**
	 * The distance in metres within which a waypoint counts as reached, whatever the flag.
	 */
	public float getWaypointRadius(boolean withAccuracy) {
		return WAYPOINT_RADIUS;
	}

	/**
	 * Does not call the listener back at once.
	 */
	public void addListener(RoutingListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null || !hasCurrentWaypoint())
			return;
		// Distance in metres from Location.distanceTo; at exactly 20 m the waypoint counts as
		// reached.
		if (location.distanceTo(getCurrentWaypointLocation()) <= WAYPOINT_RADIUS) {
			currentWaypointIndex++;
			// Reaching the last waypoint does not call onWaypointReached; it stops the fixes and
			// reports DESTINATION_REACHED instead.
			if (hasCurrentWaypoint()) {
				for (RoutingListener l : listeners)
					l.onWaypointReached();
			} else {
				SensorAdapter.getInstance(context).removeLocationListener(this);
				fireStateChanged(State.DESTINATION_REACHED);
			}
		} else if (currentWaypointIndex > 0 && distanceToLeg(location) > MAX_DISTANCE_FROM_ROUTE) {
			// Only checked from the second waypoint on, since the first has no previous waypoint
			// to form a leg. ROUTE_LEFT is fired on every such fix, not once.
			fireStateChanged(State.ROUTE_LEFT);
		}
	}

	/**
	 * Metres from the location to the leg between the previous and the current waypoint, on a
	 * plane laid at the previous waypoint.
	 */
	private double distanceToLeg(Location location) {
		Location from = getWaypointAt(currentWaypointIndex - 1).getLocation();
		Location to = getCurrentWaypointLocation();
		// Equirectangular approximation: one degree of latitude is about 111195 m on a 6371 km
		// sphere. Longitude degrees shrink by the cosine of the previous waypoint's latitude.
		double metresPerDegree = Math.PI / 180 * 6371000;
		double cosLatitude = Math.cos(Math.toRadians(from.getLatitude()));
		double legX = (to.getLongitude() - from.getLongitude()) * cosLatitude * metresPerDegree;
		double legY = (to.getLatitude() - from.getLatitude()) * metresPerDegree;
		double x = (location.getLongitude() - from.getLongitude()) * cosLatitude * metresPerDegree;
		double y = (location.getLatitude() - from.getLatitude()) * metresPerDegree;
		double lengthSquared = legX * legX + legY * legY;
		// t is where the fix projects onto the leg, clamped to 0..1 so points beyond either end
		// measure to that endpoint; a zero-length leg measures to its start. With leg (0,0) to
		// (100,0), fix (50,30) gives t 0.5 and distance 30, and fix (130,40) gives t 1 and
		// distance 50.
		double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (x * legX + y * legY) / lengthSquared));
		return Math.hypot(x - t * legX, y - t * legY);
	}

	private void fireStateChanged(State state) {
		for (RoutingListener l : listeners)
			l.onRoutingStateChanged(state);
	}
}
