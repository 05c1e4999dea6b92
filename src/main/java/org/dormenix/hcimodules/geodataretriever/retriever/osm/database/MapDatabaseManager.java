/*
 * each manager wraps the helper got from MapDatabaseHelper.getInstance and checks for a deleted
 * file before every handout
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * hands out the writable database of the OSM cache
 */
public class MapDatabaseManager {

	private Context context;
	private MapDatabaseHelper helper;

	public MapDatabaseManager(Context context) {
		this.context = context;
		this.helper = MapDatabaseHelper.getInstance(context);
	}

	/**
	 * reopens the database if its file was deleted (MapDatabaseInitializer.deleteDatabase) while
	 * it was open, so the rows go to the new file
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (!context.getDatabasePath(MapDatabaseHelper.DATABASE_NAME).exists())
			helper.close();
		return helper.getWritableDatabase();
	}
}
