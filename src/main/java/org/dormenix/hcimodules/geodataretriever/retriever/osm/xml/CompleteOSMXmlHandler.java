/*
 * keeps the node or way being read so that nested tag and nd elements are written with its id; a
 * tag outside a node or way and an nd outside a way are dropped. Each element goes to the listener
 * as soon as its start tag is read, so a parent row always reaches the listener before its tags
 * and members.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm.xml;

import android.content.ContentValues;

import org.dormenix.hcimodules.geodataretriever.retriever.osm.OSMElementListener;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.types.OSMElement;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.types.OSMElementType;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns OSM XML into rows of the OSM cache: nodes with their tags, ways with their
 * tags and their nodes in order. Relations and their tags are skipped.
 */
public class CompleteOSMXmlHandler extends DefaultHandler {

	private OSMElementListener listener;
	private OSMElementType parent;		//node or way being read, null outside them
	private String parentId;
	/**
	 * position of the next nd within the current way, counted from 0 and reset at each node or way
	 * start
	 */
	private int localOrder;

	public CompleteOSMXmlHandler(OSMElementListener listener) {
		this.listener = listener;
	}

	@Override
	public void startDocument() throws SAXException {
		listener.onParsingStarted();
	}

	@Override
	public void endDocument() throws SAXException {
		listener.onParsingFinished();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		ContentValues values = new ContentValues();
		if (qName.equals("node") || qName.equals("way")) {
			parent = qName.equals("node") ? OSMElementType.NODE : OSMElementType.WAY;
			parentId = attributes.getValue("id");
			localOrder = 0;
			// id, lat and lon are parsed here, so a missing or malformed value throws and ends the
			// parse; timestamp and user are stored as given, null when absent
			values.put("id", Long.valueOf(parentId));
			values.put("timestamp", attributes.getValue("timestamp"));
			values.put("user", attributes.getValue("user"));
			if (parent == OSMElementType.NODE) {
				values.put("lat", Double.valueOf(attributes.getValue("lat")));
				values.put("lon", Double.valueOf(attributes.getValue("lon")));
			}
			listener.onElement(new OSMElement(parent, values));
		} else if (qName.equals("tag") && parent != null) {
			// the tag row references its parent through node_id or way_id, depending on the open
			// element
			values.put(parent == OSMElementType.NODE ? "node_id" : "way_id", Long.valueOf(parentId));
			values.put("key", attributes.getValue("k"));
			values.put("value", attributes.getValue("v"));
			listener.onElement(new OSMElement(parent == OSMElementType.NODE ? OSMElementType.NODE_TAG : OSMElementType.WAY_TAG, values));
		} else if (qName.equals("nd") && parent == OSMElementType.WAY) {
			values.put("way_id", Long.valueOf(parentId));
			// post-increment stores 0 for the first nd, 1 for the second, and so on
			values.put("local_order", localOrder++);
			values.put("node_id", Long.valueOf(attributes.getValue("ref")));
			listener.onElement(new OSMElement(OSMElementType.WAY_NODE, values));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("node") || qName.equals("way")) {
			// only a closing node or way clears parent; a closing tag or nd leaves it set for the
			// next child
			parent = null;
		}
	}
}
