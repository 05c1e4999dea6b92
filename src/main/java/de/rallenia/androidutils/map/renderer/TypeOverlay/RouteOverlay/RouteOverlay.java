package de.rallenia.androidutils.map.renderer.TypeOverlay.RouteOverlay;

import de.rallenia.androidutils.adt.RoutableOSMPoint;
import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.TypeOverlay.StaticOverlay;

import java.util.List;

/**
 * This overlay can be used to create a route.
 * 
 * The view also needs to be able to DRAW the
 * route.
 * 
 */
public interface RouteOverlay extends StaticOverlay {
	
	/**
	 * Builds the route through the given waypoints in order and returns false if that fails.
	 */
	boolean create(List<? extends RoutableOSMPoint> waypoints, Projection proj);
	
}
