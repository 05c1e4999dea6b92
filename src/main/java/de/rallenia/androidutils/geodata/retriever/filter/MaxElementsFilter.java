package de.rallenia.androidutils.geodata.retriever.filter;

/**
 * defines the number of maximum elements to retrieve
 * 
 */
public class MaxElementsFilter extends GeoFilter {
	/**
	 * attributes
	 */
	private int maxElements;

	/**
	 * creates a new max elements filter
	 * 
	 * @param maxElements			the max number of elements to retrieve
	 */
	public MaxElementsFilter(int maxElements) {
		// Stored unchecked; FilterContainer.getMaxElements passes zero or negative values on
		// unchanged.
		this.maxElements = maxElements;
	}
	
	/**
	 * the number of maximum elements to retrieve
	 * 
	 * @return						the max number of returned elements
	 */
	public int getMaxElements() {
		return maxElements;
	}

}
