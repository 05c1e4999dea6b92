/*
 * Turns locations into integer plane points relative to an origin fixed on the first call, and
 * supplies the matrix that scales plane units to screen pixels.
 */
package de.rallenia.androidutils.map.renderer;

import android.graphics.Point;
import android.location.Location;

/**
 * Projects locations onto a fixed plane in metres times pixelPerMeter, x east and y south. The
 * plane is equirectangular about the first projected location, so its units are true metres in
 * the area around it, as Location.distanceTo measures them.
 */
public class Projection {

	private static final double EARTH_RADIUS = 6371000;

	private final float pixelPerMeter;
	private Location origin = null;
	/**
	 * Cosine of the origin's latitude; it shrinks east-west distances so they stay in metres.
	 */
	private double originCos;

	public Projection(float pixelPerMeter) {
		this.pixelPerMeter = pixelPerMeter;
	}

	/**
	 * Returns a new Point on every call; the render and the UI thread both project.
	 */
	public Point project(Location location) {
		synchronized (this) {
			if (origin == null) {
				// Copied so that later changes to the caller's Location do not move the origin.
				origin = new Location(location);
				originCos = Math.cos(Math.toRadians(origin.getLatitude()));
			}
		}
		double x = EARTH_RADIUS * Math.toRadians(location.getLongitude() - origin.getLongitude()) * originCos;
		double y = -EARTH_RADIUS * Math.toRadians(location.getLatitude() - origin.getLatitude());
		// For example, with pixelPerMeter 2, a point 100 m north of the origin gives (0, -200).
		return new Point((int) Math.round(x * pixelPerMeter), (int) Math.round(y * pixelPerMeter));
	}

	/**
	 * Scales projected units to screen pixels about pivot, for a map showing metresPerPixel.
	 */
	public android.graphics.Matrix getConversionMatrix(float metresPerPixel, Point pivot) {
		android.graphics.Matrix m = new android.graphics.Matrix();
		// A metre is pixelPerMeter plane units and metresPerPixel metres fill one screen pixel, so
		// k = 1/(metresPerPixel*pixelPerMeter) screen pixels per unit. For example, 2 and 0.5 give
		// 1.
		float k = 1f / (metresPerPixel * pixelPerMeter);
		m.setScale(k, k, pivot.x, pivot.y);
		return m;
	}

	public float getPixelPerMeter() {
		return pixelPerMeter;
	}
}
