/*
 * callbacks of a retrieval request, each carrying the id of its request so a caller can tell
 * concurrent answers apart
 */
package org.dormenix.hcimodules.geodataretriever;

import java.util.List;

import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;

/**
 * receives the points and lines read from the local OSM cache
 */
public interface GeodataRetrieverCallback {

	public void onRawPointsRetrieved(int reqId, List<OSMPoint> points);

	public void onRawLinesRetrieved(int reqId, List<OSMLineString> lines);
}
