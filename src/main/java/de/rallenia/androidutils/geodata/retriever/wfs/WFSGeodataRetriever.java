/*
 * Turns a filter container into one WFS GetFeature request with one query per element type. The
 * request is then handed to a runner, which posts it and passes the response to an XML handler
 * tied to the task id. The same filter container is shared by every query, so each query carries
 * the same filters.
 */
package de.rallenia.androidutils.geodata.retriever.wfs;

import android.util.Log;

import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.GeodataRetriever;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.wfs.xml.WFSXmlHandler;

import java.io.IOException;
import java.util.LinkedList;

public class WFSGeodataRetriever extends GeodataRetriever {

	public static final String TAG = "WFSLandmarkRetriever";
	private static WFSGeodataRetriever instance;

	/**
	 * Created on first call; later calls return the same object.
	 */
	public static WFSGeodataRetriever getInstance() {
		if (instance == null) {
			instance = new WFSGeodataRetriever();
		}
		return instance;
	}

	/**
	 * Returns INVALIDREQUEST and queues nothing when the listener or the filter is null.
	 */
	@Override
	public int startRetrieveData(FilterContainer filter, GeodataRetrieverCallback listener) throws IOException {

		// id of the task
		int taskid = INVALIDREQUEST;

		if (listener != null && filter != null) {
			taskid = getUniqueId();

			// The feature limit goes on the request as a whole, not on each query.
			int maxFeatures = filter.getMaxElements();
			LinkedList<WFSQuery> queries = new LinkedList<WFSQuery>();

			// generate one query per element type from existing element type
			// filters
			LinkedList<ElementTypeFilter> etf = filter.getElementTypeFilters();
			if (etf != null) {
				for (ElementTypeFilter e : etf) {
					// The layer name is the lower-cased type name, so LINE gives
					// "planet_osm_line". A LINE filter also adds a query on the road table.
					WFSQuery q = new WFSQuery("planet_osm_" + e.getElementType().name().toLowerCase());
					q.setFilters(filter);
					queries.add(q);

					if (e.getElementType() == ElementType.LINE) {
						WFSQuery rq = new WFSQuery("planet_osm_road");
						rq.setFilters(filter);
						queries.add(rq);
					}
				}
			}
			// or generate one query per element type with filters
			else {
				// With no type filters, every element type gets its own query.
				for (ElementType e : ElementType.values()) {
					WFSQuery q = new WFSQuery("planet_osm_" + e.name().toLowerCase());
					q.setFilters(filter);
					queries.add(q);
				}
			}

            // The request and a handler bound to this task id go to the dispatcher, and the id is
            // returned right away.
            WFSGetFeatureRequest request = new WFSGetFeatureRequest(queries, maxFeatures);

			Log.d(TAG, "request=" + request.toString());

			// create the runner and the handler
			dispatcher.add(new WFSRetrieverRunner(request, new WFSXmlHandler(listener, taskid)));
		}

		return taskid;
	}

}
