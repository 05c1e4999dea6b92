/*
 * Callback and helpers shared by the retrieval tests. Every answer a retriever sends is queued as
 * an {id, container} pair. retrieve() wraps the given filters in a FilterContainer, starts the
 * request, waits up to 20 s for the first queued answer and checks that it carries the id the
 * request returned. The ids helpers collect element ids into sorted sets, so tests can compare
 * contents regardless of order.
 */
package de.rallenia.androidutils.geodata.retriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The retrieval tests' callback: keeps what the retrievers hand to it. */
public class RetrievedData implements GeodataRetrieverCallback {

	/**
	 * The container may be null; the tests expect failed requests to arrive as {id, null}.
	 */
	public final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

	@Override
	public void onRawGeoDataRetrieved(int id, GeodataContainer cont) {
		results.add(new Object[] { id, cont });
	}

	/** Starts a request with the filters and waits for its answer under the request's id. */
	public GeodataContainer retrieve(GeodataRetriever retriever, GeoFilter... filters) throws Exception {
		FilterContainer container = new FilterContainer();
		for (GeoFilter f : filters) {
			container.addFilter(f);
		}
		int id = retriever.startRetrieveData(container, this);
		// Takes only the next answer. A queued answer left over from another request would fail
		// the id check.
		Object[] result = results.poll(20, TimeUnit.SECONDS);
		assertNotNull("no answer", result);
		assertEquals(id, result[0]);
		return (GeodataContainer) result[1];
	}

	public static Set<Long> ids(long... ids) {
		// TreeSet, so equality ignores order and duplicate ids.
		Set<Long> retVal = new TreeSet<Long>();
		for (long id : ids) {
			retVal.add(id);
		}
		return retVal;
	}

	/** The ids of the data's elements of that type. */
	public static Set<Long> ids(GeodataContainer data, Class<?> type) {
		Set<Long> retVal = new TreeSet<Long>();
		for (OSMData d : data.getGeodata()) {
			// isInstance also accepts subclasses of the given type.
			if (type.isInstance(d)) {
				retVal.add(d.getId());
			}
		}
		return retVal;
	}

	public static Set<Long> ids(Collection<? extends OSMData> data) {
		Set<Long> retVal = new TreeSet<Long>();
		for (OSMData d : data) {
			retVal.add(d.getId());
		}
		return retVal;
	}
}
