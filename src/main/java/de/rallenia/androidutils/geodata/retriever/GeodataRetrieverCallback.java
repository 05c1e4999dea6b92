package de.rallenia.androidutils.geodata.retriever;

import de.rallenia.androidutils.adt.GeodataContainer;

/**
 * gets asynchronously retrieved raw geodata
 * 
 */
public interface GeodataRetrieverCallback {
	/**
	 * gets async retrieved raw geodata container
	 * 
	 * @param id					corresponding request id
	 * @param cont					data container, null if the request failed
	 */
	public void onRawGeoDataRetrieved(int id, GeodataContainer cont);
}
