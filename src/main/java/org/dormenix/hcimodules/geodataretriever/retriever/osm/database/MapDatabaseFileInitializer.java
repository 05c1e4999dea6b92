/*
 * Loads map.osm from the root of external storage into the cache, but only when the file's MD5
 * differs from the hash stored after the last full load. A changed file first deletes the whole
 * database and is then parsed through startParsing. A failed parse stores no hash, so the next
 * call tries again.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.database;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MapDatabaseFileInitializer extends MapDatabaseInitializer{

	private static final String OSM_FILE = "map.osm";
	private static final String TAG = MapDatabaseFileInitializer.class.getSimpleName();
	
	public MapDatabaseFileInitializer(Context context, MapDatabaseManager dbManager) {
		super(context, dbManager);
	}

	
	public void initialize(){
		Log.i(TAG, "initialize local file db");

		String new_hash = MapDatabaseFileInitializer.getMD5Checksum(Environment.getExternalStorageDirectory() + "/" + OSM_FILE);
		
		// A null hash means the file could not be read, and the existing database is left
		// untouched.
		if(new_hash == null){
			Log.w(TAG, "Hash could not be created. Database initializing aborted.");
		}
		else if(!new_hash.equals(this.getDatabaseHash())){
			// The whole database file is removed before parsing, so rows from the previous file do
			// not mix with the new ones.
			this.deleteDatabase();
			
		    try{
				File f = new File(Environment.getExternalStorageDirectory() + "/" + OSM_FILE);
			    FileInputStream fis = new FileInputStream(f);
			    // The hash is kept only for a file parsed to its end, so a failed one is loaded again.
			    if(this.startParsing(fis))
			    	this.setDatabaseHash(new_hash);
		    }catch(FileNotFoundException fnfe){
		    	Log.e(TAG, "file not found");
		    	fnfe.printStackTrace();
		    }			
		}else{
			Log.d(TAG, "Database is already up to date.");
		}
	}
}
