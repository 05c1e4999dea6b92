/*
 * Opens the single osm-cache SQLite database and defines its schema: nodes and their tags, ways,
 * way tags, and the ordered node list of each way. onCreate builds every table when the file is
 * new. truncateNodes and truncateWays drop and rebuild one group of tables so that a fresh
 * download can replace it.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MapDatabaseHelper extends SQLiteOpenHelper{

	//Database
	private static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "osm-cache";
	
	//Tables
	public static final String TABLE_NODE_TAGS = "node_tags";
	public static final String TABLE_NODES = "nodes";
	public static final String TABLE_WAYS = "ways";
	public static final String TABLE_WAY_TAGS = "way_tags";
	public static final String TABLE_WAY_NODES = "way_nodes";

	//Database creation
	private static final String DATABASE_TABLE_NODE_TAGS = "create table " +
			TABLE_NODE_TAGS + " (" + 
  			"  node_id INTEGER REFERENCES nodes (id), " +
  			"  key TEXT, " +
  			"  value TEXT, " +
  			"  UNIQUE (node_id, key, value))"+
  			";create index node_tags_node_id ON node_tags (node_id)"+
  			"; create index node_tags_key ON node_tags (key);";   
	
	/**
	 * id is the primary key, and the tag and way_nodes tables carry UNIQUE constraints, so
	 * inserting the same row twice fails; MapDatabaseInitializer.flushCache catches that failure
	 * and skips the row.
	 */
	private static final String DATABASE_TABLE_NODES = "create table " +
			TABLE_NODES + " (" + 
	  		"  id INTEGER PRIMARY KEY, " + 
	  		"  timestamp TEXT, " + 
	  		"  user TEXT, " + 
	  		"  lat REAL , " + 
	  		"  lon REAL " +
	  		"); create index nodes_lat ON nodes (lat)" +
	  		"; create index nodes_lon ON nodes (lon)"+
	  		";";    

	private static final String DATABASE_TABLE_WAYS = "create table " +
			TABLE_WAYS + " (" +
			"  id INTEGER PRIMARY KEY, " +
			"  timestamp TEXT, " +
			"  user TEXT" +					
            ");";
	
	private static final String DATABASE_TABLE_WAY_TAGS = "create table " +
			TABLE_WAY_TAGS + " (" +
			"  way_id INTEGER REFERENCES ways (id), " + 
			"  key TEXT, " + 
			"  value TEXT, " + 
			"  UNIQUE (way_id, key, value))" +
		    ";create index way_tags_way_id ON way_tags (way_id)"+
  			"; create index way_tags_key ON way_tags (key);";   

	/**
	 * local_order holds each node's position in its way; because the UNIQUE triple includes it,
	 * one node can appear in a way more than once at different positions.
	 */
	private static final String DATABASE_TABLE_WAY_NODES = "create table " +
			TABLE_WAY_NODES + " (" + 
  			"  way_id INTEGER REFERENCES ways (id)," +
  			"  local_order INTEGER," +
  			"  node_id INTEGER REFERENCES nodes (id)," +
  			"  UNIQUE (way_id, local_order, node_id))" +
		    ";create index way_nodes_way_id ON way_nodes ( way_id )" +
		    ";create index way_nodes_node_id ON way_nodes ( node_id )" +
		    ";";
	
    /**
     * Every caller shares this one helper, so all of them reach the database through the same
     * object.
     */
    private static MapDatabaseHelper instance = null;
    
    private MapDatabaseHelper(Context context){
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * The first context passed is the one kept; later contexts are ignored.
     */
    public static MapDatabaseHelper getInstance(Context context){
    	if(instance == null)
    	{
    		instance = new MapDatabaseHelper(context);
    	}
    	
    	return instance;
    }
    
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Tables are created parents first: nodes before node_tags, and ways before way_tags and
		// way_nodes.
		database.execSQL(DATABASE_TABLE_NODES);
		database.execSQL(DATABASE_TABLE_NODE_TAGS);
		database.execSQL(DATABASE_TABLE_WAYS);
		database.execSQL(DATABASE_TABLE_WAY_TAGS);
		database.execSQL(DATABASE_TABLE_WAY_NODES);
	}

	/**
	 * This method is empty, so raising DATABASE_VERSION leaves an existing file's tables as they
	 * were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	

	
	/**
	 * Both tables must exist, because DROP TABLE without IF EXISTS throws on a missing table; the
	 * callers in MapDatabaseInitializer run this inside a transaction.
	 */
	public static void truncateNodes(SQLiteDatabase database){
		database.execSQL("DROP TABLE " + TABLE_NODES + ";");
		database.execSQL("DROP TABLE " + TABLE_NODE_TAGS + ";");

		database.execSQL(DATABASE_TABLE_NODES);
		database.execSQL(DATABASE_TABLE_NODE_TAGS);
		
	}
	
	/**
	 * All three way tables are rebuilt together so that no tag or node-list row from an earlier
	 * download remains; the node tables are left alone.
	 */
	public static void truncateWays(SQLiteDatabase database){
		database.execSQL("DROP TABLE " + TABLE_WAYS);
		database.execSQL("DROP TABLE " + TABLE_WAY_TAGS);
		database.execSQL("DROP TABLE " + TABLE_WAY_NODES);

		database.execSQL(DATABASE_TABLE_WAYS);
		database.execSQL(DATABASE_TABLE_WAY_TAGS);
		database.execSQL(DATABASE_TABLE_WAY_NODES);
	}
}
