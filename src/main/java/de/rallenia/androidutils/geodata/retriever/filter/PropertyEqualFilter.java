package de.rallenia.androidutils.geodata.retriever.filter;

import de.rallenia.androidutils.adt.types.LandmarkType;
import de.rallenia.androidutils.adt.types.LineType;

/**
 * filters elements which have the property with the specific value
 * 
 */
public class PropertyEqualFilter extends GeoFilter {
	/**
	 * attributes
	 */
	private String property;
	private Object value;

	/**
	 * creates a new property equal filter
	 * 
	 * @param property				property key to filter with
	 * @param value					value to filter with
	 */
	public PropertyEqualFilter(String property, Object value) {
		this.property = property;
		// The value is kept as an Object with no conversion; comparing it is left to whoever reads
		// the filter.
		this.value = value;
	}

	/**
	 * creates a new LandmarkType property equal filter
	 * 
	 * @param property				property LandmarkType to filter with
	 */
	public PropertyEqualFilter(LandmarkType property) {
		// A LandmarkType becomes a key and value pair: its category is the property key and its
		// class is the value.
		this.property = LandmarkType.getCategory(property);
		this.value = LandmarkType.getClass(property);
	}

	/**
	 * creates a new LineType property equal filter
	 * 
	 * @param property				property LineType to filter with
	 */
	public PropertyEqualFilter(LineType property) {
		// Same mapping as for LandmarkType: category as key, class as value.
		this.property = LineType.getCategory(property);
		this.value = LineType.getClass(property);
	}
	
	/**
	 * gets the property to filter for
	 * 
	 * @return						string for current property
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * gets the value to filter for
	 * 
	 * @return						current value
	 */
	public Object getValue() {
		return value;
	}
}
