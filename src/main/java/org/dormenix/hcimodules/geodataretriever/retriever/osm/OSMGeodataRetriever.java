/*
 * base for retrievers whose requests read a local OSM cache through one MapDatabaseManager created
 * with the retriever; subclasses implement the bounding-box requests for lines and points and
 * return a request id; they share helpers that widen a box and build quoted lists of types for SQL
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import android.content.Context;

import de.rallenia.androidutils.adt.types.LandmarkType;
import de.rallenia.androidutils.adt.types.LineType;
import de.rallenia.androidutils.geodata.retriever.GeodataRetriever;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;

import java.io.IOException;
import java.util.Vector;

import org.dormenix.hcimodules.geodataretriever.GeodataRetrieverCallback;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseManager;

/**
 * superclass of the retrievers that answer from the local OSM cache; their runners go to the
 * inherited dispatcher, which runs after onStart()
 */
public abstract class OSMGeodataRetriever extends GeodataRetriever {
	protected static final String TAG = OSMGeodataRetriever.class.getSimpleName();

	/**
	 * created once per retriever in the constructor, so all of its requests use the same manager
	 */
	protected MapDatabaseManager dbManager;

	protected OSMGeodataRetriever(Context context) {
		this.dbManager = new MapDatabaseManager(context);
	}

	public abstract int startRetrieveLines(double tlLat, double tlLon, double brLat, double brLon,
			int maxRoads, Vector<LineType> lineTypes, GeodataRetrieverCallback listener) throws IOException;

	public abstract int startRetrievePois(double tlLat, double tlLon, double brLat, double brLon,
			int maxPoints, Vector<LandmarkType> landmarkTypes, GeodataRetrieverCallback listener) throws IOException;

	/**
	 * the cache is queried by area and types only, not by filters
	 */
	@Override
	public int startRetrieveData(FilterContainer filter,
			de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback listener) {
		// so filter-based requests always get INVALIDREQUEST and their listener is never called
		return INVALIDREQUEST;
	}

	/**
	 * gives {minLat, minLon, maxLat, maxLon} of the two corners, each side widened by factor
	 * times the height or width of the area
	 */
	protected double[] determineBounds(double tlLat, double tlLon, double brLat, double brLon, float factor) {
		// example: tl (52.52, 13.40), br (52.50, 13.44) and factor 0.5 give margins 0.01 and 0.02,
		// so {52.49, 13.38, 52.53, 13.46}; min and max make the corner order irrelevant
		double latMargin = Math.abs(tlLat - brLat) * factor;
		double lonMargin = Math.abs(brLon - tlLon) * factor;
		return new double[] { Math.min(tlLat, brLat) - latMargin, Math.min(tlLon, brLon) - lonMargin,
				Math.max(tlLat, brLat) + latMargin, Math.max(tlLon, brLon) + lonMargin };
	}

	/**
	 * gives the values as quoted SQL literals joined by separator, e.g. 'AMENITY_CAFE','AMENITY_BAR';
	 * "" for null
	 */
	protected String implode(Vector<?> values, String separator) {
		StringBuilder result = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				// the separator goes only between values, so one value gives 'A' with no separator
				// and an empty vector gives an empty string
				if (result.length() > 0)
					result.append(separator);
				result.append('\'').append(value).append('\'');
			}
		}
		return result.toString();
	}
}
