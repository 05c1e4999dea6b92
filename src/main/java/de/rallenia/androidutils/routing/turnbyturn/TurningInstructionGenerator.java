/*
 * Keeps one TurningInstruction current from route progress and the user's position. It registers
 * with the Routing object on construction and gets state and waypoint callbacks from it, while
 * location fixes come through onLocationChanged. Each event recomputes the distance to the current
 * waypoint and the turn angle there, then writes both into the same TurningInstruction in place,
 * so anyone holding the getTurningInstruction reference sees updates.
 */
package de.rallenia.androidutils.routing.turnbyturn;

import android.location.Location;
import android.util.Log;

import de.rallenia.androidutils.Util;
import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.routing.RoutingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors the Routing and generates instructions based on turning angle
 * and distance to next waypoint.
 */
public class TurningInstructionGenerator implements RoutingListener {

	private static final String TAG = "TurningInstructionGenerator";
	
	private Routing routeMonitor;
	private Location userLocation;
	private List<TurningInstructionListener> listeners;
	private TurningInstruction turningInstruction;
	private boolean showOffRoadWarning;
	
	public TurningInstructionGenerator(Routing monitor) {
		this.routeMonitor = monitor;
		this.routeMonitor.addListener(this);
		this.listeners = new ArrayList<TurningInstructionListener>();
		this.turningInstruction = new TurningInstruction();
	}

	public void onLocationChanged(Location userLocation) {
		// Kept so route events can measure distance without a fresh fix; before the first call it
		// is null and distance stays NaN.
		this.userLocation = userLocation;
		updateTurningInstruction();
	}

	public void add(TurningInstructionListener turningInstructionListener) {
		this.listeners.add(turningInstructionListener);
	}
	
	public TurningInstruction getTurningInstruction() {
		return turningInstruction;
	}
	
	@Override
	public void onRoutingStateChanged(Routing.State state) {
		Log.i(TAG, "onRoutingStateChanged()");
		// Every handled state recomputes, and only ROUTE_LEFT raises the off-road flag; unlisted
		// states change nothing.
		if (state == Routing.State.ROUTE_SET) {
			showOffRoadWarning = false;
			updateTurningInstruction();
		} else if (state == Routing.State.ROUTE_CANCELLED) {
			showOffRoadWarning = false;
			updateTurningInstruction();
		} else if (state == Routing.State.DESTINATION_REACHED) {
			showOffRoadWarning = false;
			updateTurningInstruction();
		} else if (state == Routing.State.ROUTE_LEFT) {
			showOffRoadWarning = true;
			updateTurningInstruction();
		}
	}

	@Override
	public void onWaypointReached() {
		Log.i(TAG, "onWaypointReached()");
		showOffRoadWarning = false;
		updateTurningInstruction();
	}

	private void updateTurningInstruction() {
		Log.i(TAG, "updateTurningInstruction()");
		// Without a current waypoint nothing is written, so previous distance, angle and text
		// remain.
		if (routeMonitor.hasCurrentWaypoint()) {

			double distanceMetres = distanceToNextWaypoint();
			double turningAngle = turningAngleAtNextWaypoint();

			// Either value can be NaN (no fix yet, or first or last waypoint); then this fallback
			// text is used, and the stored NaN angle makes getDirection report STRAIGHT.
			String instruction = "Waiting for route or GPS";
			if (!Double.isNaN(distanceMetres) && !Double.isNaN(turningAngle)) {
				String distanceInMeters = distanceString(distanceMetres);
				String turningDirection = turningDirection(turningAngle);
				instruction = distanceInMeters + turningDirection;
			}

			turningInstruction.distance = distanceMetres;
			turningInstruction.turningAngle = turningAngle;
			turningInstruction.instruction = instruction;
		}

	}

	private double distanceToNextWaypoint() {
		Location nextWaypoint = routeMonitor.getCurrentWaypointLocation();
		double distanceMetres = Double.NaN;
		if (nextWaypoint != null && userLocation != null) {
			distanceMetres = nextWaypoint.distanceTo(userLocation);
		}
		return distanceMetres;
	}

	private double turningAngleAtNextWaypoint() {
		int curIndex = routeMonitor.getCurrentWaypointIndex();
		int prevIndex = curIndex - 1;
		int nextIndex = curIndex + 1;

		double turningAngle = Double.NaN;
		// A turn needs a leg on both sides: at index 0 prevIndex is -1, and at the last index
		// nextIndex equals size, both leaving NaN.
		if ((prevIndex >= 0) && (nextIndex < routeMonitor.getRoute().getWaypoints().size())) {
			Location curWaypoint = routeMonitor.getWaypointAt(curIndex).getLocation();
			Location prevWaypoint = routeMonitor.getWaypointAt(prevIndex).getLocation();
			Location nextWaypoint = routeMonitor.getWaypointAt(nextIndex).getLocation();

			double currentBearing = prevWaypoint.bearingTo(curWaypoint);
			double nextBearing = curWaypoint.bearingTo(nextWaypoint);

			turningAngle = Util.difference(currentBearing, nextBearing);
		}
		return turningAngle;
	}
	
	private String distanceString(double distance) {
		// The cast truncates, so 12.9 becomes 12; the trailing space gives, for example, "In 12
		// metres turn left".
		int distanceInMeters = (int) distance;
		return "In " + distanceInMeters + " metres ";
	}
	
	private String turningDirection(double angle) {
		String turningDirection = "";

		// Same thresholds as TurningInstruction.getDirection: 45 turns right, -10 goes straight,
		// and -30 turns left because the test is strict.
		if (Math.abs(angle) < 30) {
			turningDirection += "continue straight";
		} else if (angle < 0) {
			turningDirection += "turn left";
		} else {
			turningDirection += "turn right";
		}
		return turningDirection;
	}
}
