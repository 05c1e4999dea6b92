/*
 * run holds the runner's lock and may first refill the way tables for the box. It then folds the
 * query's rows into one attribute map per way id, in the order the ways first appear, and hands
 * the lines to the listener. No callback is made when no way matched.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.types.LineType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.dormenix.hcimodules.geodataretriever.GeodataRetrieverCallback;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseManager;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseXAPIInitializer;

/**
 * reads the ways of the query (columns way_id, node_id, lat, lon, key, value; one row per node and
 * tag) as lines: "posList" holds their vertices as "lon lat" pairs, further attributes are
 * "osm_id" and the tags
 */
public class OSMRetrieverRunnerLines extends OSMRetrieverRunner {

	private Vector<LineType> lineTypes;

	public OSMRetrieverRunnerLines(Context context,
										MapDatabaseManager dbManager,
										boolean reinitDatabase,
										GeodataRetrieverCallback listener,
										int reqId,
										String query,
										String[] parameters,
										Vector<LineType> lineTypes)
	{
		super(context, dbManager, listener, reinitDatabase, reqId, query, parameters);
		this.lineTypes = lineTypes;
	}

	@Override
	public void run() {
		synchronized(this){
			if(this.reinitDatabase)
			{
				//loads the ways only for bbox
				Log.i(TAG, "initWaysDb (XAPI)");
				// the first four query arguments must be decimal strings, since Double.valueOf
				// parses them here and throws on anything else
				new MapDatabaseXAPIInitializer(this.context, this.dbManager).initializeWays(Double.valueOf(this.parameters[2]),
						Double.valueOf(this.parameters[0]), Double.valueOf(this.parameters[3]), Double.valueOf(this.parameters[1]), this.lineTypes);
			}

			Cursor cursor = dbManager.getDatabase().rawQuery(this.query, this.parameters);
			// LinkedHashMap keeps ways in the order the query returns them
			LinkedHashMap<Long, HashMap<String, String>> ways = new LinkedHashMap<Long, HashMap<String, String>>();
			// remembers per way the node whose position was last appended; put returns the
			// previous value, so rows for node 7 with two tags add its position once, while a
			// closed way's return to its first node still differs from the last node and is added
			HashMap<Long, Long> lastNodes = new HashMap<Long, Long>();
			while (cursor.moveToNext()) {
				HashMap<String, String> attributes = ways.get(cursor.getLong(0));
				if(attributes == null)
				{
					attributes = new HashMap<String, String>();
					attributes.put("osm_id", String.valueOf(cursor.getLong(0)));
					// starts empty and the trim on append drops the leading space, so nodes at lat
					// 52.5 lon 13.4 and lat 52.6 lon 13.5 yield "13.4 52.5 13.5 52.6"
					attributes.put("posList", "");
					ways.put(cursor.getLong(0), attributes);
				}
				//a node comes once per tag row; a closed way repeats its first node at the end
				if(!Long.valueOf(cursor.getLong(1)).equals(lastNodes.put(cursor.getLong(0), cursor.getLong(1))))
					attributes.put("posList", (attributes.get("posList") + " " + cursor.getString(3) + " " + cursor.getString(2)).trim());
				// every tag row is copied as an attribute; a later row with the same key wins, and
				// a key named osm_id or posList would replace that entry
				attributes.put(cursor.getString(4), cursor.getString(5));
			}
			cursor.close();

			List<OSMLineString> lines = new ArrayList<OSMLineString>();
			for(Long wayId : ways.keySet())
				lines.add(new OSMLineString(wayId, ways.get(wayId)));

			// the cursor is already closed when the listener runs
			if(lines.size() > 0)
				listener.onRawLinesRetrieved(this.reqId, lines);
		}
	}
}
