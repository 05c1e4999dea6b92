package de.rallenia.androidutils.geodata.retriever.filter;

import android.location.Location;

/**
 * filters given geodata container for elements around a position
 * 
 */
public class RadiusFilter extends GeoFilter {	
	
	/**
	 * attributes
	 */
	private Location center;
	private float radius;
	
	
	
	/**
	 * creates a new radius filter
	 * 
	 * @param center				center position filter
	 * @param radius				radius around center
	 */
	public RadiusFilter(Location center, float radius) {
		// The Location is kept by reference, so changing that object later also moves this
		// filter's center.
		this.center = center;
		this.radius = radius;
	}
	
	/**
	 * gets the current center position
	 * 
	 * @return						current center position
	 */
	public Location getCenter() {
		return center;
	}
	

	
	/**
	 * gets the radius around the center
	 * 
	 * @return						current radius
	 */
	public float getRadius() {
		return radius;
	}
}
