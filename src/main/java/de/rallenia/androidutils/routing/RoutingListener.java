/*
 * Callbacks from Routing for state changes and intermediate waypoints.
 */
package de.rallenia.androidutils.routing;

public interface RoutingListener {

	public void onRoutingStateChanged(Routing.State state);

	public void onWaypointReached();

}
