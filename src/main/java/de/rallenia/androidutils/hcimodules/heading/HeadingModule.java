/*
 * Tracks the newest location fix and the newest compass yaw from SensorAdapter, and picks one of
 * them as the heading each time the heading is read.
 */
package de.rallenia.androidutils.hcimodules.heading;

import android.content.Context;
import android.location.Location;

import de.rallenia.androidutils.sensors.SensorAdapter;
import de.rallenia.androidutils.sensors.SensorLocationListener;
import de.rallenia.androidutils.sensors.SensorOrientationListener;

/**
 * The user's heading: the direction of travel while the last fix carries a bearing, otherwise the
 * device's pointing direction (compass yaw). Listens to the SensorAdapter from construction on.
 */
public class HeadingModule implements SensorLocationListener, SensorOrientationListener {

	private Location userLocation;
	/**
	 * NaN until the first orientation event, so getHeading reports unknown rather than north.
	 */
	private float yaw = Float.NaN;

	public HeadingModule(Context context) {
		SensorAdapter.getInstance(context).addLocationListener(this);
		SensorAdapter.getInstance(context).addOrientationListener(this);
	}

	public boolean isUsingPointingDirection() {
		return userLocation == null || !userLocation.hasBearing();
	}

	/**
	 * Degrees clockwise from north; NaN while the heading in use is not known yet.
	 */
	public float getHeading() {
		// The source is chosen afresh on every call, so it switches as soon as a fix with or
		// without a bearing arrives.
		return isUsingPointingDirection() ? yaw : userLocation.getBearing();
	}

	@Override
	public void onLocationChanged(Location location) {
		userLocation = location;
	}

	@Override
	public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy) {
		this.yaw = yaw;
	}
}
