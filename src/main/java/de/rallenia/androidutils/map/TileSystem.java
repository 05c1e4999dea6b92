/*
 * Converts between longitude/latitude and global pixel coordinates of the Web-Mercator tile
 * pyramid and gives the ground resolution. Latitudes are clipped to the limits of the square map.
 */
package de.rallenia.androidutils.map;

/**
 * Web-Mercator maths of a pyramid of 256 px tiles: at zoom z the world is 256 * 2^z px wide.
 */
public class TileSystem {

	public static final int TILE_SIZE = 256;
	/**
	 * Equatorial radius in metres, used only for the metres-per-pixel figure.
	 */
	public static final double EARTH_RADIUS = 6378137;
	/**
	 * Latitudes at which the Mercator map becomes square; beyond them y would grow without bound.
	 */
	public static final double MIN_LATITUDE = -85.05112878;
	public static final double MAX_LATITUDE = 85.05112878;

	public static double getMapSize(double zoomLevel) {
		return TILE_SIZE * Math.pow(2, zoomLevel);
	}

	/**
	 * Ground resolution in metres per pixel; zoomLevel may be negative.
	 */
	public static double getApproxMetersPerPixel(double latitude, int zoomLevel) {
		latitude = clip(latitude, MIN_LATITUDE, MAX_LATITUDE);
		// Equator circumference over map width, shrunk by cos(latitude). At zoom 0 on the equator
		// this is about 156543 m per pixel.
		return Math.cos(latitude * Math.PI / 180) * 2 * Math.PI * EARTH_RADIUS / getMapSize(zoomLevel);
	}

	public static double longitudeToPixelX(double longitude, int zoomLevel) {
		return (longitude + 180) / 360 * getMapSize(zoomLevel);
	}

	public static double latitudeToPixelY(double latitude, int zoomLevel) {
		final double sinLatitude = Math.sin(clip(latitude, MIN_LATITUDE, MAX_LATITUDE) * Math.PI / 180);
		// Mercator y, scaled so the equator falls at half the map height and the top edge (y 0) is
		// the northern limit.
		return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * getMapSize(zoomLevel);
	}

	public static double pixelXToLongitude(double pixelX, int zoomLevel) {
		return pixelX / getMapSize(zoomLevel) * 360 - 180;
	}

	public static double pixelYToLatitude(double pixelY, int zoomLevel) {
		final double y = 0.5 - pixelY / getMapSize(zoomLevel);
		// Inverse of latitudeToPixelY. pixelY is not clipped, so values beyond the map give
		// latitudes beyond the limits.
		return 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
	}

	private static double clip(double value, double min, double max) {
		return Math.min(Math.max(value, min), max);
	}
}
