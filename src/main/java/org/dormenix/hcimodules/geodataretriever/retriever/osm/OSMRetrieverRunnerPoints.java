/*
 * Runs one point request: if asked, it first reloads the node tables for the request's area, then
 * runs the given SQL and turns its rows into OSMPoint objects, which go to the listener in a
 * single call. The query must return node id, latitude, longitude, tag key and tag value in that
 * column order. The first two parameters must be the latitude bounds and the next two the
 * longitude bounds, as OSMXAPIRetriever builds them.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dormenix.hcimodules.geodataretriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.adt.OSMPoint;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseManager;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseXAPIInitializer;

public class OSMRetrieverRunnerPoints extends OSMRetrieverRunner {

	public OSMRetrieverRunnerPoints(Context context,
										MapDatabaseManager dbManager,
										boolean reinitDatabase,
										GeodataRetrieverCallback listener, 
										int reqId,
										String query, 	
										String[] parameters) 
	{
		super(context, dbManager, listener, reinitDatabase, reqId, query, parameters);
	}

	@Override
	public void run() {
		// The lock is this runner object, so it keeps only concurrent runs of this same instance
		// apart.
		synchronized(this){
			// The reload runs before the query so that the query reads the freshly downloaded
			// nodes; parameters 2, 0, 3 and 1 become left, bottom, right and top, which means
			// longitude, latitude, longitude, latitude.
			if(this.reinitDatabase)
				this.initNodesDb(new Double(this.parameters[2]), new Double(this.parameters[0]), new Double(this.parameters[3]), new Double(this.parameters[1]));
		
	        SQLiteDatabase db = dbManager.getDatabase();
			Cursor cursor = db.rawQuery(this.query, this.parameters);
			if (cursor.moveToFirst()) {
				
				OSMPoint point = null;
				List<OSMPoint> points = new ArrayList<OSMPoint>();
				while (!cursor.isAfterLast()) {

					// Rows are grouped by consecutive id, and a change of id closes the current
					// point and starts a new one; for example, rows with ids 5, 5, 7 give a point
					// 5 built from two tag rows and a point 7 built from one.
					if(point == null || cursor.getLong(0) != point.getId())
					{
						if(point != null)
							points.add(point);
						
						point = new OSMPoint(cursor.getLong(0), new HashMap<String, String>());
						point.addKeyValuePair("osm_id", String.valueOf(cursor.getLong(0)));
						// pos holds the longitude, a space, then the latitude, taken from columns
						// 2 and 1.
						point.addKeyValuePair("pos", cursor.getString(2) + " " + cursor.getString(1));
						point.addKeyValuePair(cursor.getString(3), cursor.getString(4));
					}
					else if(point.getId() == cursor.getLong(0))
					{
						point.addKeyValuePair(cursor.getString(3), cursor.getString(4));
					}
					
					cursor.moveToNext();
				}

				// No id change inside the loop ever closes the last point, so it is added here.
				if(point != null)
					points.add(point);
				
				// An empty result sends no callback at all, so the listener hears nothing for this
				// request id.
				if(points.size() > 0)
					listener.onRawPointsRetrieved(this.reqId, points);
			}

			cursor.deactivate();
			cursor.close();				
		}
	}
	
	private void initNodesDb(double left, double bottom, double right, double top)
	{
		//loads data only for bbox
		Log.i(TAG, "initNodesDb (XAPI)");
		MapDatabaseXAPIInitializer initializer = new MapDatabaseXAPIInitializer(this.context, this.dbManager);
		initializer.initializeNodes(left, bottom, right, top);
	}	
}
