/*
 * Drives the Routing singleton with simulated GPS fixes and checks the order of state and waypoint
 * callbacks it reports, and how a RouteOverlay draws the route. The test class registers itself as
 * the RoutingListener, so every callback is appended to heard as a string, and each test compares
 * that list with the expected sequence. setUp clears the singletons before getInstance, so every
 * test gets a new Routing bound to its own activity, and setting the route there produces the
 * first ROUTE_SET entry.
 */
package de.rallenia.androidutils.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.location.LocationManager;

import de.rallenia.androidutils.map.view.MapView;
import de.rallenia.androidutils.map.view.MapViewTest;
import de.rallenia.androidutils.map.view.overlays.RouteOverlay;
import de.rallenia.androidutils.routing.turnbyturn.DecisionPoint;
import de.rallenia.androidutils.routing.waypoint.Waypoint;
import de.rallenia.androidutils.sensors.SensorAdapterTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest implements RoutingListener {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<String> heard = new ArrayList<String>();
	private Routing routing;

	@Override
	public void onRoutingStateChanged(Routing.State state) {
		heard.add(state.name());
	}

	@Override
	public void onWaypointReached() {
		// The index is read when Routing calls back, so it is whatever index Routing holds at that
		// moment; the expected lists show it already points at the next target, since reaching the
		// start logs "reached 1".
		heard.add("reached " + routing.getCurrentWaypointIndex());
	}

	/** Three waypoints 0.001 degrees (about 111 m) apart, due north. */
	@Before
	public void setUp() throws Exception {
		SensorAdapterTest.resetSingletons(RuntimeEnvironment.getApplication());
		routing = Routing.getInstance(activity);
		routing.addListener(this);
		// Adding a listener alone must not call back; only the setRoute below may produce the
		// first entry.
		assertTrue(heard.isEmpty());
		routing.setRoute(new Route(Arrays.asList(new DecisionPoint(SensorAdapterTest.fix(52.000, 13.0)),
				new Waypoint(SensorAdapterTest.fix(52.001, 13.0)), new Waypoint(SensorAdapterTest.fix(52.002, 13.0)))));
	}

	@Test
	public void routeIsWalkedThroughByFixesAndDrawn() {
		MapView mapView = MapViewTest.layOut(new MapView(activity), 200);
		mapView.setZoomLevel(16);
		mapView.setMapCenter(SensorAdapterTest.fix(52.001, 13.0));
		RouteOverlay overlay = new RouteOverlay(activity);
		overlay.setRouting(routing);
		mapView.setRouteOverlay(overlay);

		// The first fix lies on the start point and reaches it; the second is 0.002 degrees east,
		// about 137 m at 52 degrees north, far outside the 50 m corridor around the first leg,
		// which gives ROUTE_LEFT.
		SensorAdapterTest.sendFix(activity, SensorAdapterTest.fix(52.000, 13.0));
		SensorAdapterTest.sendFix(activity, SensorAdapterTest.fix(52.0005, 13.002));
		MapViewTest.RecordingCanvas canvas = new MapViewTest.RecordingCanvas();
		overlay.draw(canvas);
		assertEquals(1, canvas.paths.size());
		Point current = new Point();
		mapView.getProjection().toPixels(routing.getCurrentWaypointLocation(), current);
		// The second circle drawn must be centred on the projected position of the current
		// waypoint.
		assertEquals(current.x, canvas.circles.get(1)[0], 0);
		assertEquals(current.y, canvas.circles.get(1)[1], 0);

		SensorAdapterTest.sendFix(activity, SensorAdapterTest.fix(52.001, 13.0));
		SensorAdapterTest.sendFix(activity, SensorAdapterTest.fix(52.002, 13.0));
		// The destination is reached once the last waypoint is reached, and no further state
		// follows it.
		assertEquals(Arrays.asList("ROUTE_SET", "reached 1", "ROUTE_LEFT", "reached 2", "DESTINATION_REACHED"), heard);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		// After the destination is reached, Routing has no location listener left registered with
		// the system.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		routing.setRoute(null);
		assertEquals("ROUTE_CANCELLED", heard.get(heard.size() - 1));
	}

	/** 20 m waypoint radius, 50 m off the leg. */
	@Test
	public void waypointRadiusAndDistanceOffTheLeg() {
		// 0.00019 degrees of latitude is about 21 m, just outside the 20 m radius, so nothing is
		// reached; 0.00017 degrees, about 19 m, is inside and logs "reached 1".
		routing.onLocationChanged(SensorAdapterTest.fix(52.00019, 13.0)); // 21 m
		routing.onLocationChanged(SensorAdapterTest.fix(52.00017, 13.0)); // 19 m
		// At 52 degrees north, 0.0007 degrees of longitude is about 48 m off the leg, still on it;
		// 0.00075 degrees is about 51 m, which logs ROUTE_LEFT.
		routing.onLocationChanged(SensorAdapterTest.fix(52.0005, 13.0007)); // 48 m
		routing.onLocationChanged(SensorAdapterTest.fix(52.0005, 13.00075)); // 51 m
		assertEquals(Arrays.asList("ROUTE_SET", "reached 1", "ROUTE_LEFT"), heard);
	}
}
