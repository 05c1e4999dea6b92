/*
 * Computes a latitude/longitude bounding box around a point for a distance in meters, on a sphere
 * with a fixed earth radius. The distance becomes an angle by dividing by the radius. The latitude
 * span is that angle, and the longitude span is widened according to the latitude; results are
 * turned back into degrees as Location objects.
 */
package de.rallenia.androidutils.geodata.retriever.overpass;

import android.location.Location;

public class GeoUtils {

    private static final double MIN_LAT = Math.toRadians(-90d);  // -PI/2
    private static final double MAX_LAT = Math.toRadians(90d);   //  PI/2
    private static final double MIN_LON = Math.toRadians(-180d); // -PI
    private static final double MAX_LON = Math.toRadians(180d);  //  PI

    private static double earthRadius = 6371010; // meter
    
    /**
     * Takes radians and returns a Location in degrees with provider "osm".
     */
    private static Location fromRadians(double latitude, double longitude) {
    	Location result = new Location("osm");
    	result.setLatitude(Math.toDegrees(latitude));
    	result.setLongitude(Math.toDegrees(longitude));
    	
        checkBounds(latitude,longitude);

    	return result;
    }
    
    private static void checkBounds(double latitude, double longitude) {
        if (Math.toRadians(latitude) < MIN_LAT || Math.toRadians(latitude) > MAX_LAT || Math.toRadians(longitude) < MIN_LON || Math.toRadians(longitude) > MAX_LON) { 
            throw new IllegalArgumentException();
        }
    }
	
    /**
     * @param distance in meter
     */
    public static Location[] calculateBoundingBox(Location centerPoint, double distance) {
        double radLat = Math.toRadians(centerPoint.getLatitude());
        double radLon = Math.toRadians(centerPoint.getLongitude());

        if (earthRadius < 0 || distance < 0) {
            throw new IllegalArgumentException();
        }
        
        // Angular distance in radians on a great circle
        double radDist = distance / earthRadius;

        // Example: centre 0,0 and 6371.01 m give radDist 0.001, so latitudes run from about
        // -0.0573 to 0.0573 degrees.
        double minLat = radLat - radDist;
        double maxLat = radLat + radDist;

        double minLon, maxLon;
        if (minLat > MIN_LAT && maxLat < MAX_LAT) {
          // The longitude span grows with 1/cos(latitude): at the equator deltaLon equals radDist,
          // at 60 degrees it is about twice that.
          double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(radLat));
          minLon = radLon - deltaLon;
          // Wrapping across the antimeridian can leave minLon greater than maxLon, e.g. for a box
          // around longitude 179.99 degrees.
          if (minLon < MIN_LON) minLon += 2d * Math.PI;
          maxLon = radLon + deltaLon;
          if (maxLon > MAX_LON) maxLon -= 2d * Math.PI;
        }
        else {
          // a pole is within the distance
          minLat = Math.max(minLat, MIN_LAT);
          maxLat = Math.min(maxLat, MAX_LAT);
          minLon = MIN_LON;
          maxLon = MAX_LON;
        }
        
        
        // Index 0 holds the corner with the minimum latitude and longitude, index 1 the one with
        // the maximum values.
        return new Location[] {fromRadians(minLat,minLon), fromRadians(maxLat, maxLon)};
    }
}
