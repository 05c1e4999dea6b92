package de.rallenia.androidutils.geodata.retriever.filter;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * container class for filter.
 * used as parameter for various geodata retrievers
 * 
 */
public class FilterContainer implements Iterable<GeoFilter> {

	/**
	 * attributes
	 */
	private  LinkedList<GeoFilter> filters;

	/**
	 * creates an empty filter container
	 */
	public FilterContainer() {
		filters = new LinkedList<GeoFilter>();
	}

	/**
	 * creates an filter container with given filters
	 * 
	 * @param filters				filters for this container
	 */
	public FilterContainer(LinkedList<GeoFilter> filters) {
		// The given list itself is used, not a copy, so later changes through either reference
		// show in both.
		this.filters = filters;
	}

	/**
	 * adds a new geo filter
	 * 
	 * @param filter				new geo filter
	 */
	public void addFilter(GeoFilter filter) {
		filters.add(filter);
	}
	
	/**
	 * removes geo filter
	 * 
	 * @param filter				geo filter to remove
	 */
	public void removeFilter(GeoFilter filter) {
		// GeoFilter does not override equals, so this removes the same object only, and just its
		// first occurrence.
		filters.remove(filter);
	}

	/**
	 * gets the first max elements filter configured in this filter container.
	 * if not, then Integer.MAX_VALUE is returned
	 * 
	 * @return the maximum number of elements count to retrieve
	 */
	public int getMaxElements() {
		for (GeoFilter f : filters) {
			if (f instanceof MaxElementsFilter) {
				// Only the first MaxElementsFilter in list order counts; any later one is ignored.
				return ((MaxElementsFilter) f).getMaxElements();	//return first found max elements filter
			}
		}
		// No MaxElementsFilter means no limit.
		return Integer.MAX_VALUE;	//return Integer.MAX_VALUE by default
	}

	/**
	 * gets all element type filters in this container
	 * 
	 * @return the list of found element type filter
	 */
	public LinkedList<ElementTypeFilter> getElementTypeFilters() {
		// Never returns null; with no element type filters the list is empty.
		LinkedList<ElementTypeFilter> retVal = new LinkedList<ElementTypeFilter>();
		for (GeoFilter f : filters) {
			if (f instanceof ElementTypeFilter) {
				retVal.add((ElementTypeFilter) f);
			}
		}
		return retVal;
	}



	/**
	 * gets all geo filters from this container
	 * 
	 * @return the list of current applied filters
	 */
	public LinkedList<GeoFilter> getFilters() {
		// Returns the live list, so changes to it alter this container.
		return filters;
	}
	
	/**
	 * iterates throw all filters of this container
	 */
	@Override
	public Iterator<GeoFilter> iterator() {
		return filters.iterator();
	}

}
