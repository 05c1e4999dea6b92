/*
 * Geodata retriever that answers a filter container with an Overpass request run in the
 * background. startRetrieveData sorts the filters into an InternalRequest, builds the query, logs
 * it and starts an AsyncHttpTask, then returns the request id at once. Results reach the listener
 * through the callback, not through this method's return value.
 */
package de.rallenia.androidutils.geodata.retriever.overpass;

import android.util.Log;

import de.rallenia.androidutils.geodata.retriever.GeodataRetriever;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.filter.MaxElementsFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint;

import java.io.IOException;
import java.util.ArrayList;

/**
 * implementation of geodata retriever that uses overpass as a data basis. 
 */
public class OverpassGeodataRetriever extends GeodataRetriever {
	
	OverpassNodeManager manager = null;
	static final String TAG = "OverpassGeodataRetriever";
	
	public OverpassGeodataRetriever(OverpassNodeManager manager) {
		this.manager = manager;
	}
	
	/**
	 * onPostExecute is left empty, so the point list the task returns is dropped; the callback and
	 * id in the parameters are the only way back to the caller.
	 */
	private void startQuery(String query, GeodataRetrieverCallback callback, int reqId) {
		AsyncHttpTask.Parameters params = new AsyncHttpTask.Parameters();
		params.query = query;
		params.callback = callback;
		params.reqId = reqId;
		(new AsyncHttpTask() {
			@Override
			public void onPostExecute(ArrayList<RoutableOverpassPoint> result) {
			}
		}).execute(params);
	}

	@Override
	public int startRetrieveData(FilterContainer filter, GeodataRetrieverCallback listener) throws IOException {
		InternalRequest request = new InternalRequest();		
		
		// Area filters overwrite each other, so the last bbox or radius filter in iteration order
		// is used; the element and count setters also keep only the last one.
		for(GeoFilter gf : filter) {
			if (gf instanceof BboxFilter) {
				request.setAreaFilter(gf);
			} else if (gf instanceof RadiusFilter) {
				request.setAreaFilter(gf);
			}
			if (gf instanceof ElementTypeFilter) {
				request.setElementFilter(gf);
			}
			if (gf instanceof MaxElementsFilter) {
				request.setElementCountFilter(gf);
			}
			if (gf instanceof PropertyEqualFilter) {
				request.addPropertyFilter(gf);
			}
		}
		
		// Throws if no area filter was given, before any task starts.
		String query = request.createQuery();
		Log.i(TAG, "Query: "+query);
		startQuery(query, listener, request.getId());
	    
        // Same id as passed to the task, so the caller can match a callback to this request.
        return request.getId();
	}	
}
