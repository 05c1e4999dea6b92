package de.rallenia.androidutils.geodata.retriever.osm;

import android.location.Location;
import android.util.Log;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;
import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.GeodataRetriever;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.osm.xml.RawOSMXmlHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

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
	public int startRetrieveData(final FilterContainer filter, final GeodataRetrieverCallback listener) throws IOException {
		Log.i(TAG, "start retrieve data...");
		int reqId = getUniqueId();
		// The whole file is parsed, so the filters are applied here before the listener gets the data.
		GeodataRetrieverCallback filtering = new GeodataRetrieverCallback() {
			@Override
			public void onRawGeoDataRetrieved(int id, GeodataContainer cont) {
				listener.onRawGeoDataRetrieved(id, cont == null || filter == null ? cont : applyFilters(filter, cont));
			}
		};
		// Only queued here; the file is parsed once the dispatcher thread started by onStart takes
		// the task.
		dispatcher.add(new OsmFileRetrieverRunner(new RawOSMXmlHandler(filtering, reqId)));
		// Returned before any data exists; results reach the listener tagged with this same id.
		return reqId;	//current request identifier as return type
	}

	/**
	 * Keeps the elements of the filtered types (POINT: points, LINE: lines, else both, as for XAPI)
	 * that lie in every BboxFilter (a line with a vertex in it), up to the maximum number of
	 * elements.
	 */
	private static GeodataContainer applyFilters(FilterContainer filter, GeodataContainer cont) {
		boolean points = false;
		boolean lines = false;
		for (ElementTypeFilter f : filter.getElementTypeFilters()) {
			points |= ElementType.POINT.equals(f.getElementType());
			lines |= ElementType.LINE.equals(f.getElementType());
		}
		GeodataContainer retVal = new GeodataContainer();
		for (OSMData d : cont.getGeodata()) {
			// The file gives points and lines only.
			List<Location> locations = d instanceof OSMPoint ? Collections.singletonList(((OSMPoint) d).getLocation())
					: ((OSMLineString) d).getElements();
			boolean keep = d instanceof OSMPoint ? points || !lines : lines || !points;
			for (GeoFilter f : filter) {
				if (f instanceof BboxFilter) {
					BboxFilter box = (BboxFilter) f;
					boolean inBox = false;
					for (Location l : locations) {
						inBox |= l.getLatitude() <= box.getTlat() && l.getLatitude() >= box.getBlat()
								&& l.getLongitude() >= box.getTlon() && l.getLongitude() <= box.getBlon();
					}
					keep &= inBox;
				}
			}
			if (keep && retVal.getGeodata().size() < filter.getMaxElements()) {
				retVal.add(d);
			}
		}
		return retVal;
	}

}
