package de.rallenia.androidutils.geodata.retriever;

import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;

import java.io.IOException;

/**
 * superclass for all geodata retriever (e.g. OpenStreetMap, BusStop, ...)
 * 
 */
public abstract class GeodataRetriever  {
	/**
	 * Request ids start at 1, so 0 is never handed out for a real request.
	 */
	public static final int INVALIDREQUEST = 0;					//Id for invalid request
	private static final String TAG = GeodataRetriever.class.getSimpleName();
	private int currentIndex = 0;									//current index
	
	protected GeodataRetrieverDispatcher dispatcher;				//dispatcher of this geodata retriever


	/**
	 * tries to retrieve data asynchronously
	 * 
	 * @param filter				filter criteria to retrieve data
	 * @param listener				listener to receive asynchronously retrieved data
	 * @return						request id
	 */
	public abstract int startRetrieveData(FilterContainer filter, GeodataRetrieverCallback listener)  throws IOException;

	/**
	 * should be called if all necessary resources should be started. 
	 */
	public void onStart() {
		dispatcher.onStart();
	}

	/**
	 * should be called if all necessary resources should be closed to prevent memory leaks
	 */
	public void onStop() {
		dispatcher.onStop();
	}



	/** 
	 * protected constructor
	 */
	protected GeodataRetriever() {
		// Each retriever owns its own dispatcher; onStart and onStop only pass through to it.
		this.dispatcher = new GeodataRetrieverDispatcher();	//create new dispatcher
	}
	
	/**
	 * gets a unique id to identify the GEodata Retriever request
	 * 
	 * @return						unique id
	 */
	protected int getUniqueId() {
		// TAG is static, so every retriever of every subclass takes this same lock, though each
		// keeps its own counter.
		synchronized (TAG) {
			currentIndex++;
			// Past Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE; resetting to 1
			// keeps ids positive and never INVALIDREQUEST.
			if (currentIndex <= 0) {
				currentIndex = 1;
			}
			return currentIndex;
		}
	}

}
