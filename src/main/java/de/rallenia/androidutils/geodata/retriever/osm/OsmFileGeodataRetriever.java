package de.rallenia.androidutils.geodata.retriever.osm;

import android.util.Log;

import de.rallenia.androidutils.geodata.retriever.GeodataRetriever;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.osm.xml.RawOSMXmlHandler;

import java.io.IOException;

public class OsmFileGeodataRetriever extends GeodataRetriever {
	private static final String TAG = OsmFileGeodataRetriever.class.getSimpleName();
	
	
	/**
	 * attributes
	 */
	private static OsmFileGeodataRetriever instance;


	/**
	 * gets instance of this singleton class
	 * 
	 * @return						current instance
	 */
	public static OsmFileGeodataRetriever getInstance() {
		// Created lazily on first call; all callers share this one instance, its dispatcher and
		// its id sequence.
		if (instance == null) {
			instance = new OsmFileGeodataRetriever();
		}
		return instance;
	}


	/**
	 * private constructor
	 */
	private OsmFileGeodataRetriever() {
		super();
	}
	
	
	
	@Override
	public int startRetrieveData(FilterContainer filter, GeodataRetrieverCallback listener) throws IOException {
		Log.i(TAG, "start retrieve data...");
		int reqId = getUniqueId();
		// Only queued here; the file is parsed once the dispatcher thread started by onStart takes
		// the task.
		dispatcher.add(new OsmFileRetrieverRunner(new RawOSMXmlHandler(listener, reqId)));
		// Returned before any data exists; results reach the listener tagged with this same id.
		return reqId;	//current request identifier as return type
	}

}
