/*
 * SAX handler that builds a geodata container from raw OSM XML and hands it to the callback once
 * the document ends. Start tags record the current element id, node coordinates, tag key-value
 * pairs and the node refs of a way in shared fields; the matching end tag turns that state into a
 * point or a line string and resets it. A way can only pick up points already parsed, so nodes
 * must come before the ways that use them.
 */
package de.rallenia.androidutils.geodata.retriever.osm.xml;

import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RawOSMXmlHandler extends DefaultHandler {
	static final String TAG = RawOSMXmlHandler.class.getSimpleName();
	private GeodataContainer geodataContainer;
	/**
	 * Collects the lat/lon of the current node and the k/v pairs of its tag children; it is passed
	 * whole to the new element, so a point's map holds lat and lon next to its tags.
	 */
	private HashMap<String, String> attributes;
	private Vector<Long> nodesOfWay;
	/**
	 * Id of the node or way being read; nested tag and nd elements leave it as set by their
	 * parent.
	 */
	private long id;
	private GeodataRetrieverCallback listener;
	private int reqId;
	
	public RawOSMXmlHandler(GeodataRetrieverCallback listener, int reqId) {
		this.listener = listener;
		this.reqId = reqId;
	}
	
	@Override
	public void startDocument() throws SAXException {
		geodataContainer = new GeodataContainer();
		attributes = new HashMap<String, String>(); 
		nodesOfWay = new Vector<Long>();
	}

	@Override
	public void endDocument() throws SAXException {
		listener.onRawGeoDataRetrieved(reqId, geodataContainer);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("node")) {
			// Long.valueOf throws NumberFormatException if the id is missing or not a number, and
			// the exception leaves this method.
			id = Long.valueOf(attributes.getValue("id"));
			this.attributes.put("lat", attributes.getValue("lat"));
			this.attributes.put("lon", attributes.getValue("lon"));
		} else if (qName.equals("way")) {
			id = Long.valueOf(attributes.getValue("id"));
		} else if (qName.equals("tag")) {
			// A later tag with the same key overwrites the earlier value for the current element.
			this.attributes.put(attributes.getValue("k"), attributes.getValue("v"));
		} else if (qName.equals("nd")) {
			nodesOfWay.add(Long.valueOf(attributes.getValue("ref")));
		}
	}

	/**
	 * Tells the listener that the request failed: it gets null instead of a container.
	 */
	public void onFailure() {
		listener.onRawGeoDataRetrieved(reqId, null);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (uri == null || localName == null || qName == null) {
			return;
		}
		
		if (qName.equals("node")) {
			Location loc = new Location(RawOSMXmlHandler.class.getSimpleName());
			loc.setLatitude(Double.valueOf(this.attributes.get("lat")));
			loc.setLongitude(Double.valueOf(this.attributes.get("lon")));
			geodataContainer.add(new OSMPoint(id, attributes, loc));
			// A new map starts the next element so its tags and coordinates are not mixed into
			// this one.
			attributes = new HashMap<String, String>();
		} else if (qName.equals("way")) {
			OSMLineString ls = new OSMLineString(id, attributes);
			// Refs whose point was not parsed before this way are skipped, so the line can have
			// fewer locations than refs; found points keep their ref order.
			for(Long l : nodesOfWay) {
				OSMPoint p = geodataContainer.getPointWithId(l);
				if (p != null) {
					ls.getElements().add(p.getLocation());
				}
			}
			geodataContainer.add(ls);
			attributes = new HashMap<String, String>();
			nodesOfWay.clear();
		}
	}
}
