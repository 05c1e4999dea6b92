/*
 * holds everything a cache runner needs, fixed at construction: the context and database manager
 * to read with, whether to reload the cache first, the request id to report, and the SQL with its
 * positional arguments
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import android.content.Context;

import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverRunner;

import org.dormenix.hcimodules.geodataretriever.GeodataRetrieverCallback;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseManager;

/**
 * base of the runners that read the OSM cache: run() optionally refreshes the cache, then runs
 * query with parameters and hands the result to listener
 */
public abstract class OSMRetrieverRunner extends GeodataRetrieverRunner {
	protected static final String TAG = OSMRetrieverRunner.class.getSimpleName();

	protected Context context;
	protected MapDatabaseManager dbManager;
	protected GeodataRetrieverCallback listener;
	protected boolean reinitDatabase;
	protected int reqId;
	protected String query;
	/**
	 * bound in order to the ? marks of query; OSMRetrieverRunnerLines also parses the first four
	 * as box coordinates
	 */
	protected String[] parameters;

	public OSMRetrieverRunner(Context context, MapDatabaseManager dbManager,
			GeodataRetrieverCallback listener, boolean reinitDatabase, int reqId,
			String query, String[] parameters) {
		this.context = context;
		this.dbManager = dbManager;
		this.listener = listener;
		this.reinitDatabase = reinitDatabase;
		this.reqId = reqId;
		this.query = query;
		this.parameters = parameters;
	}
}
