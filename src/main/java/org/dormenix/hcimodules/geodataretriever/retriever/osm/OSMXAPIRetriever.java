/*
 * Answers line and point requests from the local OSM cache. Each start method widens the given
 * corners with determineBounds, builds a parameterized SQL query and gives the dispatcher a runner
 * created with reinit set to true. The points runner then reloads its area before querying.
 * Results reach the listener under the returned request id. The single instance keeps the Context
 * from its first creation.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Vector;

import org.dormenix.hcimodules.geodataretriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.adt.types.LandmarkType;
import de.rallenia.androidutils.adt.types.LineType;

public class OSMXAPIRetriever extends OSMGeodataRetriever
{
	private static OSMXAPIRetriever instance = null;
	
	private Context context;
	
	/**
	 * Later calls return the first instance and ignore the context they pass.
	 */
	public static OSMXAPIRetriever getInstance(Context context)
	{
		if(OSMXAPIRetriever.instance == null)
		{
			OSMXAPIRetriever.instance = new OSMXAPIRetriever(context);
		}
		
		return OSMXAPIRetriever.instance;
	}
	
	private OSMXAPIRetriever(Context context) {
		super(context);		

	    this.context = context;
	}

	@Override
	public int startRetrieveLines(double tlLat, double tlLon, 
			double brLat, double brLon, int maxRoads, 
			Vector<LineType> lineTypes,
			GeodataRetrieverCallback listener) throws IOException {

	    Log.d(TAG, "Retrieving Lines between " + tlLat + " " + tlLon + " and " + brLat + " " + brLon);
		
		double[] bounds = determineBounds(tlLat, tlLon, brLat, brLon, 0.8f);
        
        int reqId = INVALIDREQUEST;
        // The imploded type list is placed directly in the SQL text, not bound as a parameter, and
        // is compared with the upper-cased key_value of each tag.
        String lineTypeCondition = implode(lineTypes, ",");

        // There is one row per way node and kept tag; only highway and name tags are kept, so a
        // way with 3 in-bounds nodes and both tags gives 6 rows.
        String query = "SELECT a.way_id, a.node_id, b.lat, b.lon, c.key, c.value "+
        		  "FROM way_nodes a "+
        		  "LEFT JOIN nodes b on a.node_id = b.id "+
 				  "LEFT JOIN way_tags c on a.way_id = c.way_id "+
        		  "WHERE a.way_id IN (SELECT way_id FROM way_tags WHERE UPPER(key||'_'||value) IN (" + lineTypeCondition + ")) AND b.lat BETWEEN ? AND ? AND b.lon BETWEEN ? AND ? AND c.key IN ('highway', 'name')";
        // Bounds 0 and 2 go to the latitude placeholders and bounds 1 and 3 to the longitude
        // placeholders, in the order the placeholders appear.
        String[] parameters = new String[] { 
    		String.valueOf(bounds[0]),
    		String.valueOf(bounds[2]),
    		String.valueOf(bounds[1]),
    		String.valueOf(bounds[3]) };
        
        // With no listener or no type list, nothing is dispatched and INVALIDREQUEST is returned.
        if (listener != null && lineTypes != null) {
            reqId = getUniqueId();
            
            dispatcher.add(new OSMRetrieverRunnerLines(context, dbManager, true, listener, reqId, query, parameters, lineTypes));
        }
		
		return reqId;
	}

	@Override
	public int startRetrievePois(double tlLat, double tlLon, double brLat,
			double brLon, int maxPoints, Vector<LandmarkType> landmarkTypes,
			GeodataRetrieverCallback listener) throws IOException {

		double[] bounds = determineBounds(tlLat, tlLon, brLat, brLon, 0.1f);
		
        int reqId = INVALIDREQUEST;
        String landmarkTypeCondition = implode(landmarkTypes, ",");

        // LIMIT counts joined rows, one per tag, so a node with three tags uses three of maxPoints
        // and a node can arrive with only some of its tags.
        String query = "select a.id, a.lat, a.lon, b.key, b.value, b.key||'_'||b.value from nodes a left join node_tags b on a.id=b.node_id where a.lat between ? and ? and a.lon between ? and ? and a.id in (select node_id from node_tags where upper(key||'_'||value) IN ("+landmarkTypeCondition+")) limit ?;";
        String[] parameters = new String[] { 
    		String.valueOf(bounds[0]),
    		String.valueOf(bounds[2]),
    		String.valueOf(bounds[1]),
    		String.valueOf(bounds[3]),
    		String.valueOf(maxPoints) };

        if (listener != null && landmarkTypes != null) {
            reqId = getUniqueId();

            dispatcher.add(new OSMRetrieverRunnerPoints(context, dbManager, true, listener, reqId, query, parameters));
        }
		
		return reqId;
	}
}
