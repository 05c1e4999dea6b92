/*
 * Base for loading OSM XML into the cache. startParsing feeds a stream to CompleteOSMXmlHandler,
 * passing this object as the element listener. onElement buffers elements and flushCache writes
 * them in batches of at most MAX_BATCH_SIZE, one transaction per batch; onParsingFinished writes
 * whatever remains. Subclasses choose the source and may first clear tables or delete the
 * database, and they compare a hash kept in shared preferences to tell whether a source was
 * already loaded.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dormenix.hcimodules.geodataretriever.retriever.osm.OSMElementListener;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.types.OSMElement;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.types.OSMElementType;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.xml.CompleteOSMXmlHandler;

/**
 * The initializer loads the map from a certain data source to the
 * local database.
 */
public abstract class MapDatabaseInitializer implements OSMElementListener{	


	private static final String TAG = MapDatabaseInitializer.class.getSimpleName();
	private static final int MAX_BATCH_SIZE = 4000;
	private static final String DATABASE_HASH = "database_hash";

	private Context context;
	protected SQLiteDatabase db;
	protected MapDatabaseManager dbManager;
	
	private List<OSMElement> batch;
	
	public MapDatabaseInitializer(Context context, MapDatabaseManager dbManager){
		this.context = context;
		this.dbManager = dbManager;
		
		this.batch = new LinkedList<OSMElement>();
	}
	
	/**
	 * Returns false if the data could not be parsed to its end. The stream is closed either way.
	 */
	protected boolean startParsing(InputStream is){
		Log.i(TAG, "start parsing");	
		
		// db must be set before parsing starts, because flushCache writes through it.
		this.db = this.dbManager.getDatabase();
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
		    SAXParser saxParser = factory.newSAXParser();  
		    saxParser.parse(is, new CompleteOSMXmlHandler(this));			
		    // This is reached only if the whole stream parsed without an exception, including any
		    // exception thrown by flushCache during parsing.
		    return true;
		}
		catch(Exception e)
		{
			Log.w(TAG, "Could not load xml file", e);
			return false;
		}
		finally
		{
			try { is.close(); } catch(IOException e){}
		}
	}

	
	/**
	 * Writes the last partial batch; without this call, up to MAX_BATCH_SIZE elements would never
	 * reach the database.
	 */
	public void onParsingFinished(){
		this.flushCache();	
	}

	
	public void onParsingStarted(){
	}
	
	public void onElement(OSMElement element){
		// The element that finds the batch full triggers the flush and then starts the next batch;
		// for example, 9000 elements flush 4000 at the 4001st, another 4000 at the 8001st, and the
		// last 1000 in onParsingFinished.
		if(this.batch.size() < MAX_BATCH_SIZE)
		{
			this.batch.add(element);
		}
		else
		{
			this.flushCache();
			this.batch.add(element);
		}
	}
	
	protected void flushCache(){
		this.db.beginTransaction();
		Log.d(TAG, "Inserting " + this.batch.size() + " OSM Elements...");
		try{
			for(OSMElement element : this.batch)
			{
				try
				{
					// Each element goes to the table for its type. A constraint failure, such as a
					// duplicate row, skips only that element, while any other exception leaves the
					// transaction unmarked, so endTransaction rolls back the whole batch.
					this.db.insertOrThrow(OSMElementType.getTableName(element.getType()), null, element.getAttributes());
				}catch(SQLiteConstraintException e){}
			}
			this.db.setTransactionSuccessful();
		}finally{
			this.db.endTransaction();
		}
		
		// The batch is replaced only after the transaction ends normally; if an exception escapes,
		// the old batch is kept.
		this.batch = new LinkedList<OSMElement>();
	}
	
	
	/**
	 * Removes the whole database file by name, not just its rows; a false result is only logged.
	 */
	protected void deleteDatabase(){
		//clear the database
		if(!this.context.deleteDatabase(MapDatabaseHelper.DATABASE_NAME))
			Log.w(TAG, "Could not delete database " + MapDatabaseHelper.DATABASE_NAME);
	}
	
	protected void truncateNodes(){
		// db is fetched here too, because truncation can run before startParsing has set it.
		this.db = this.dbManager.getDatabase();
		
		this.db.beginTransaction();
		MapDatabaseHelper.truncateNodes(this.db);
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}
	
	protected void truncateWays(){
		this.db = this.dbManager.getDatabase();
		
		this.db.beginTransaction();
		MapDatabaseHelper.truncateWays(this.db);
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}
	
	protected String getDatabaseHash()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		return pref.getString(DATABASE_HASH, "");
	}
	
	protected boolean setDatabaseHash(String hash)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		// Returns whether the commit wrote the value.
		return pref.edit().putString(DATABASE_HASH, hash).commit();
	}
	
	/**
	 * Creates an MD5 hash of the given file and returns it as a hex string,
	 * or null if it could not be created.
	 */
	protected static String getMD5Checksum(String filename){
		
		// Create MD5 Hash
		byte[] b = createChecksum(filename);
		if(b == null)
		{
			return null;
		}
		else
		{
			String result = "";
			
			for (int i=0; i < b.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1; for
				// example, byte 0x0A gives 10a, then 0a. Every byte therefore gives two digits,
				// and a 16-byte digest gives 32 characters.
				result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
			}
			return result;
		}
	}
	

	protected static byte[] createChecksum(String filename){

	   // try-with-resources closes the file on every path, including the error paths.
	   try(InputStream fis =  new FileInputStream(filename)){

		   byte[] buffer = new byte[1024];
		   MessageDigest complete = MessageDigest.getInstance("MD5");
		   int numRead;
		
		   // Reads 1024-byte chunks until read returns -1; a read that returns zero adds nothing
		   // to the digest.
		   do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
			  complete.update(buffer, 0, numRead);
			}
		   } while (numRead != -1);
		
		   return complete.digest();
		   
		}catch(NoSuchAlgorithmException nsae){
			Log.e(TAG, "Checksum Algorithm not available.");
		}catch(Exception e){
			// Any other failure, including a missing file, also returns null, which getMD5Checksum
			// passes on.
			Log.e(TAG, "Checksum could not be created.");	
		}
		
		return null;
   }

}
