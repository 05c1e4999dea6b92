package de.rallenia.androidutils.geodata.retriever.filter;

import de.rallenia.androidutils.adt.types.ElementType;

/**
 * filters geodata by a specified element type
 * 
 */
public class ElementTypeFilter extends GeoFilter {
	/**
	 * attributes
	 */
	private ElementType elementType;


	/**
	 * creates a new ElementTypeFilter filter
	 * 
	 * @param elementType			element type to filter with
	 */
	public ElementTypeFilter(ElementType elementType) {
		// XAPIGeodataRetriever only reacts to POINT and LINE; any other value, or null, leaves its
		// request type at "*".
		this.elementType = elementType;
	}

	/**
	 * gets the current element type filter
	 * 
	 * @return						current element type
	 */	
	public ElementType getElementType() {
		return elementType;
	}

}
