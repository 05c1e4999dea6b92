/*
 * Turns a FilterContainer into an XAPI request: it picks the element type from the
 * ElementTypeFilters, serialises the container with XAPIFilterWrapper and queues an
 * XAPIRetrieverRunner on the inherited dispatcher. The request id is returned at once, and data
 * arrives later through the listener, but only once onStart has started the dispatcher thread.
 */
package de.rallenia.androidutils.geodata.retriever.osm;

import android.util.Log;

import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.GeodataRetriever;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.osm.filter.XAPIFilterWrapper;
import de.rallenia.androidutils.geodata.retriever.osm.xml.RawOSMXmlHandler;

import java.io.IOException;
import java.util.LinkedList;

/**
 * retrieves geodata from OSM XAPI servers with given filters
 * 
 */
public class XAPIGeodataRetriever extends GeodataRetriever {
	private static final String TAG = XAPIGeodataRetriever.class.getSimpleName();


	/**
	 * attributes
	 */
	private static XAPIGeodataRetriever instance;


	/**
	 * gets instance of this singleton class
	 * 
	 * @return						current instance
	 */
	public static XAPIGeodataRetriever getInstance() {
		// Created on the first call and then reused, so all callers share one dispatcher and one
		// id counter.
		if (instance == null) {
			instance = new XAPIGeodataRetriever();
		}
		return instance;
	}


	/**
	 * private constructor
	 */
	private XAPIGeodataRetriever() {
		super();
	}

	
	
	@Override
	public int startRetrieveData(FilterContainer filter, GeodataRetrieverCallback listener) throws IOException {
		Log.i(TAG, "start retrieve data...");
		int reqId = getUniqueId();
		// "*" requests every element type and stays when no filter names POINT or LINE; for
		// example, POINT alone gives "node", LINE alone gives "way", and both give "*".
		String type = "*";
		LinkedList<ElementTypeFilter> etf = filter.getElementTypeFilters();
		//determine which kind of data to retrieve from XAPI
		if (etf != null) {
			boolean points = false;
			boolean lines = false;
			for (ElementTypeFilter f : etf) {
				if (ElementType.POINT.equals(f.getElementType())) {
					points = true;
				} else if (ElementType.LINE.equals(f.getElementType())) {
					lines = true;
				}
			}
			if (points && lines) {
				type = "*";
			} else if (points) {
				type = "node";
			} else if (lines) {
				type = "way";
			}
		}
		// A null filter has already failed at getElementTypeFilters above with a
		// NullPointerException.
		String filterString = XAPIFilterWrapper.filterToString(filter); 
		dispatcher.add(new XAPIRetrieverRunner(type, filterString, new RawOSMXmlHandler(listener, reqId)));
		return reqId;	//current request identifier as return type
	}


	
}
