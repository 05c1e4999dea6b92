package de.rallenia.androidutils.geodata.retriever.filter;

/**
 * filters given geodata container for elements in bounding box
 * 
 */
public class BboxFilter extends GeoFilter {
	/**
	 * attributes
	 */
	private double tlat;
	private double tlon;
	private double blat;
	private double blon;

	/**
	 * creates a new Bbox filter
	 * 
	 * @param tlat					top left latitude
	 * @param tlon					top left longitude
	 * @param blat					bottom right latitude
	 * @param blon					bottom right longitude
	 */
	public BboxFilter(double tlat, double tlon, double blat, double blon) {
		// Corners are stored exactly as given, top left first and bottom right second; no range or
		// ordering check is made here.
		this.tlat = tlat;
		this.tlon = tlon;
		this.blat = blat;
		this.blon = blon;
	}

	/**
	 * gets the top left latitude position of bbox filter
	 * 
	 * @return						top left latitude
	 */
	public double getTlat() {
		return tlat;
	}
	
	/**
	 * gets the top left longitude position of bbox filter
	 * 
	 * @return						top left longitude
	 */
	public double getTlon() {
		return tlon;
	}
	
	/**
	 * gets the bottom right latitude position of bbox filter
	 * 
	 * @return						bottom right latitude
	 */
	public double getBlat() {
		return blat;
	}
	
	/** gets the bottom right longitude position of bbox filter
	 * 
	 * @return						bottom right longitude
	 */
	public double getBlon() {
		return blon;
	}
}
