/*
 * Builds one wfs:Query element for a single layer, with its filters rendered by the filter
 * wrapper. setFilters must be called before toString.
 */
package de.rallenia.androidutils.geodata.retriever.wfs;

import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.wfs.filter.WFSFilterWrapper;

import java.util.HashMap;

public class WFSQuery {

	protected static final String TAG = WFSQuery.class.getSimpleName();

	private HashMap<String, String> attributes = new HashMap<String, String>();
	private FilterContainer filterContainer;

	public WFSQuery(String typeName) {
		attributes.put("typeName", typeName);
		// Asks for coordinates in WGS 84 longitude and latitude.
		attributes.put("srsName", "EPSG:4326");
	}

	/**
	 * Throws a NullPointerException if no filters were set. More than one filter is wrapped in
	 * ogc:And, a single filter goes in bare, and no filters give an empty ogc:Filter. With two
	 * filters the body is ogc:Filter, ogc:And, f1, f2, then the closing tags.
	 */
	@Override
	public String toString() {

		String retVal = new String();

		retVal += "<wfs:Query ";
		for (String key : attributes.keySet()) {
			retVal += key + "=\"" + attributes.get(key) + "\" ";
		}
		retVal += ">";
		retVal += "<ogc:Filter>";

		if (filterContainer.getFilters().size() > 1) {
			retVal += "<ogc:And>";
		}

		// add the filters
		for (GeoFilter f : filterContainer.getFilters()) {
			retVal += WFSFilterWrapper.filterToString(f);
		}

		if (filterContainer.getFilters().size() > 1) {
			retVal += "</ogc:And>";
		}

		retVal += "</ogc:Filter>";

		retVal += "</wfs:Query>";

		return retVal;
	}

	public FilterContainer getFilters() {
		return filterContainer;
	}

	public void setFilters(FilterContainer filters) {
		this.filterContainer = filters;
	}
}
