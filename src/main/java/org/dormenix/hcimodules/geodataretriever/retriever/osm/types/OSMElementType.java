/*
 * maps each kind of cache row to the name of its table in MapDatabaseHelper
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.types;

import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseHelper;

/**
 * one type per table of the OSM cache
 */
public enum OSMElementType {
	NODE(MapDatabaseHelper.TABLE_NODES), NODE_TAG(MapDatabaseHelper.TABLE_NODE_TAGS),
	WAY(MapDatabaseHelper.TABLE_WAYS), WAY_TAG(MapDatabaseHelper.TABLE_WAY_TAGS),
	WAY_NODE(MapDatabaseHelper.TABLE_WAY_NODES);

	private final String tableName;

	private OSMElementType(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * a static lookup instead of an instance getter, so callers write
	 * OSMElementType.getTableName(type)
	 */
	public static String getTableName(OSMElementType type) {
		return type.tableName;
	}
}
