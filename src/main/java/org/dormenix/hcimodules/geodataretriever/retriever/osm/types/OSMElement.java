/*
 * pairs a cache table type with the column values of one row
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.types;

import android.content.ContentValues;

/**
 * one row of a table of the OSM cache
 */
public class OSMElement {

	private OSMElementType type;
	/**
	 * keyed by column name, e.g. id, timestamp, user, lat and lon for a node
	 */
	private ContentValues attributes;

	public OSMElement(OSMElementType type, ContentValues attributes) {
		this.type = type;
		this.attributes = attributes;
	}

	public OSMElementType getType() {
		return type;
	}

	public ContentValues getAttributes() {
		return attributes;
	}
}
