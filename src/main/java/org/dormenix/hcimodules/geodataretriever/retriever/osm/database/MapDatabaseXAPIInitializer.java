/*
 * Downloads OSM XML for a bounding box from a remote XAPI endpoint and loads it through
 * startParsing. initializeNodes and initializeWays first empty their own tables, so those tables
 * then hold only the latest area. initializeMap adds to whatever is already stored.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.database;

import android.content.Context;
import android.util.Log;

import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import de.rallenia.androidutils.adt.types.LineType;

public class MapDatabaseXAPIInitializer extends MapDatabaseInitializer {
	
	private static final String XAPI_URL = "http://open.mapquestapi.com/xapi/api/0.6";
	private static final String TAG = MapDatabaseXAPIInitializer.class.getSimpleName();
	
	public MapDatabaseXAPIInitializer(Context context, MapDatabaseManager dbManager) {
		super(context, dbManager);
	}
	
	public void initializeMap(double left, double bottom, double right, double top)
	{
		this.initialize("map", left, bottom, right, top, null);
	}
	
	public void initializeNodes(double left, double bottom, double right, double top)
	{
		this.truncateNodes();
		this.initialize("node", left, bottom, right, top, null);
	}
	
	public void initializeWays(double left, double bottom, double right, double top, Vector<LineType> roadTypes)
	{
		this.truncateWays();
		String filter = "";
		
		// roadTypes must not be null, and an empty list adds no filter; for example, two types
		// whose classes are A and B give [highway=A|B].
		if(roadTypes.size() > 0)
		{
			filter = "highway=";
			for(LineType type : roadTypes)
			{
				filter += LineType.getClass(type) + "|";
			}
			
			//remove last |
			filter = filter.substring(0, filter.lastIndexOf("|"));

			//embrace
			filter = "[" + filter + "]";
		}
		
		this.initialize("way", left, bottom, right, top, filter);
	}
	
	private void initialize(String elementType, double left, double bottom, double right, double top, String filter)
	{
		
	    try {
	    	String u = XAPI_URL + "/" + elementType;

	    	if(filter != null)
	    		u += filter;
	    	
	    	// The bbox takes left, bottom, right, top in that order, so callers pass longitude,
	    	// latitude, longitude, latitude.
	    	u += "[bbox=" + left + "," + bottom + "," +  right + "," + top + "]";
	    	
	    	Log.d(TAG, u);
	    	
	    	URL url = new URL(u);

	    	URLConnection urlcon = url.openConnection();
	    	urlcon.setDoInput(true);

            // The return value of startParsing is not used and exceptions are only printed, so
            // callers get no sign of a failed download.
            this.startParsing(urlcon.getInputStream());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

}
