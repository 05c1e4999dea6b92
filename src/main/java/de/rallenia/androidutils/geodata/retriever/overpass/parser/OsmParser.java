/*
 * Parses OSM data, either as XML through SAX (parse) or as PBF blocks through the crosby
 * BinaryParser (parsePbf), and hands the result to the callback as a GeodataContainer tagged with
 * the request id. Both paths collect objects by id in objectsIdMap, put nodes into nodeList and
 * the container, and store ways first as UnresolvedWay objects that carry only node ids.
 * endDocument, called by SAX or through complete() on the PBF path, turns these into Way objects,
 * adds the ways to the container, counts crossing highways on the nodes and rebinds relation
 * members to the new ways. All parse state lives in instance fields, which are reset in
 * startDocument or at the top of parsePbf.
 */
package de.rallenia.androidutils.geodata.retriever.overpass.parser;

import android.location.Location;
import android.util.Log;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Member;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Relation;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.UnresolvedWay;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Way;

import crosby.binary.BinaryParser;
import crosby.binary.Osmformat;
import crosby.binary.file.BlockInputStream;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OsmParser extends DefaultHandler {
	
	private static String TAG = "OsmParser";
	/**
	 * The same adapter receives the PBF blocks and also serves string-table lookups and coordinate
	 * decoding to the parse methods below.
	 */
	private BinaryParserAdapter binaryParserAdapter = new BinaryParserAdapter();

	public static class ParserException extends Exception {

		private static final long serialVersionUID = 6225448671285190843L;
		/**
		 * Holds the exception that ended the parse; no message is set on the wrapper itself.
		 */
		public Exception original;
		
		protected ParserException(Exception e) {
			this.original = e;
		}
		
	}
	
	private GeodataRetrieverCallback callback = null;
	private int reqId = 0;
	/**
	 * Filled during a parse and passed to the callback once it finishes; it is null until the
	 * first parse starts.
	 */
	private GeodataContainer container = null;
	
	public OsmParser(GeodataRetrieverCallback callback, int reqId) {
		this.callback = callback;
		this.reqId = reqId;
	}
	
	
	/**
	 * SAX drives startDocument, startElement, endElement and endDocument on this handler, so the
	 * container is complete and its ways are resolved once parser.parse returns. Any exception,
	 * including one thrown by the callback, becomes a ParserException, and the callback is not
	 * reached if parsing fails.
	 */
	public void parse(InputStream is) throws ParserException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			long pBefore = System.currentTimeMillis();
			parser.parse(is, this);
			long pAfter = System.currentTimeMillis();
			Log.i(TAG, "Parsing osm data took "+(pAfter-pBefore)+"ms");
			Log.i(TAG, nodeList.size()+" Nodes found!");
			
			callback.onRawGeoDataRetrieved(reqId, container);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e);
		}
	}	
	
	/**
	 * The BlockInputStream feeds each block to the adapter, which forwards it to parseNodes,
	 * parseDense, parseWays and parseRelations and finally calls complete. State is reset here by
	 * hand because no startDocument event occurs on this path.
	 */
	public void parsePbf(InputStream is) throws ParserException {
		BlockInputStream bis = new BlockInputStream(is, binaryParserAdapter);
		
		objectsIdMap = new HashMap<Long, OSMData>();
		setNodeList(new ArrayList<RoutableOverpassPoint>());
		setWays(null);
		currentObject = null;
		setRelations(new ArrayList<Relation>());
		container = new GeodataContainer();

		try {
			long pBefore = System.currentTimeMillis();
			bis.process();
			long pAfter = System.currentTimeMillis();
			Log.i(TAG, "Parsing osm data took "+(pAfter-pBefore)+"ms");
			Log.i(TAG, nodeList.size()+" Nodes found!");
			callback.onRawGeoDataRetrieved(reqId, container);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e);
		}

	}
	
	
	/**
	 * IdMap of Nodes, Ways and Relations
	 */
	public Map<Long, OSMData> objectsIdMap = null;	
	
	/**
	 * Linear scan over objectsIdMap using Location.distanceTo with an inclusive limit. It only
	 * sees nodes that are in the map, so XML nodes without an id attribute are never returned. It
	 * needs a parse to have started, because objectsIdMap is null before that.
	 */
	public Set<RoutableOverpassPoint> getNearNodes(Location l, float maxDistance) {
		Set<RoutableOverpassPoint> ret = new HashSet<RoutableOverpassPoint>();
		for(OSMData data : objectsIdMap.values()) {
			if(data instanceof RoutableOverpassPoint) {
				RoutableOverpassPoint n = (RoutableOverpassPoint) data;
				if(n.location.distanceTo(l) <= maxDistance) {
					ret.add(n);
				}
			}
		}
		return ret;
	}
	
	/**
	 * External entities are never loaded; an empty source is returned instead.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		/*
		 * Resolve Ways
		 */
		setWays(new HashSet<Way>());
		// Each UnresolvedWay is removed through the iterator and replaced by a Way built against
		// the map, which still holds the nodes. The resolved Way goes into ways and the container
		// but not back into objectsIdMap, so afterwards the map holds only nodes and relations.
		Iterator<OSMData> iterator = objectsIdMap.values().iterator();
		while (iterator.hasNext()) {
			OSMData data = iterator.next();
			if (data instanceof UnresolvedWay) {
				UnresolvedWay uway = (UnresolvedWay) data;
				iterator.remove();
				Way way = new Way(uway, objectsIdMap);
				getWays().add(way);
				container.add(way);
			}
		}
		
		/*
		 * Calculate "crossingHighways" for all Nodes
		 */
		iterator = objectsIdMap.values().iterator();
		while (iterator.hasNext()) {
			OSMData data = iterator.next();
			if (data instanceof RoutableOverpassPoint) {
				RoutableOverpassPoint n = (RoutableOverpassPoint) data;
				n.countCrossingHighways();
			}
		}
		
		
		/*
		 *  Resolve Relations
		 */
		for(Relation relation : getRelations()) {
			List<Member> unresolvedMembers = new ArrayList<Member>();
			for(Member member : relation.members) {
				if(member.ref instanceof UnresolvedWay) {
					UnresolvedWay unresolvedWay = (UnresolvedWay) member.ref;
					for(Way way : getWays()) {
						if(way.getId() == unresolvedWay.getId()) {
							member.ref = way;
						}
					}
				}
			}
		}
		
		// Debug log of each relation: tags are written as key/value, and members whose ref is null
		// are marked with "!" followed by their raw id.
		for(Relation relation : getRelations()) {
			String tags = "";
			for(Map.Entry<String, String> tag : relation.getAttributes().entrySet()) {
				tags += tag.getKey()+"/"+tag.getValue()+";";
			}
			String members = "";
			for(Member m : relation.members) {
				if(m.ref != null) {
					members+=m.ref.getId()+";";
				} else {
					members+="!"+m.unresolvedRef+";";
				}
			}
			Log.d(TAG, "Relation found: id:"+relation.getId()+" members: "+members+" tags: "+tags);
		}		
		
		for(Relation relation : getRelations()) {
			if(relation.getId() == 2203696) {
				Log.d("Mira", "Found node 2203696");
				String nodes = "";
				for(RoutableOverpassPoint node : relation.getNodes()) {
					nodes=nodes+node.getId()+",";
				}
				Log.d("Mira", "Nodes of Gesundheitspfad 8: "+nodes);
			}
		}
		
	}

	/**
	 * The current Object to be worked on
	 */
	private OSMData currentObject;
	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// A node without lat or lon was never made the current object, so it is left out.
		if(currentObject != null && (qName.equals("node") || qName.equals("way") || qName.equals("relation"))) {
			// An object whose element has no id attribute keeps -1 and stays out of the map, yet a
			// node of that kind still goes into nodeList and the container.
			if(currentObject.getId() != -1) {
				objectsIdMap.put(currentObject.getId(), currentObject);
			}
			
			if(currentObject instanceof RoutableOverpassPoint) {
				getNodeList().add((RoutableOverpassPoint) currentObject);	
				container.add(currentObject);
			}
			currentObject = null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Resets all collected state so one instance can parse several documents one after
		// another.
		objectsIdMap = new HashMap<Long, OSMData>();
		setNodeList(new ArrayList<RoutableOverpassPoint>());
		setWays(null);
		currentObject = null;
		setRelations(new ArrayList<Relation>());
		container = new GeodataContainer();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(qName.equals("node")) {
			
			
			// Starts with id -1; the real id is set at the end of this method from the element's
			// id attribute. allNodes refers to the shared nodeList itself.
			RoutableOverpassPoint n = new RoutableOverpassPoint(-1l, new HashMap<String, String>(), callback, null);
			n.allNodes = getNodeList();
			String strLat = attributes.getValue("lat");
			String strLon = attributes.getValue("lon");
			if(strLat != null && strLon != null) {
				n.location = new Location("null");
				n.location.setLatitude(Double.parseDouble(strLat));
				n.location.setLongitude(Double.parseDouble(strLon));
				currentObject = n;
			} else {
				Log.e(TAG, "Node without Latitude or Longitude");
			}	
			
		} else if(qName.equals("way")) {
			
			
			UnresolvedWay w = new UnresolvedWay();
			w.nodeIds = new LinkedList<Long>();
			currentObject = w;
			
		} else if(qName.equals("nd")) {
			
			// An nd element outside a way, or inside a skipped node, is ignored.
			if(currentObject != null && currentObject instanceof UnresolvedWay) {
				UnresolvedWay w = (UnresolvedWay) currentObject;
				String ref = attributes.getValue("ref");
				if(ref != null) {
					w.nodeIds.add(Long.parseLong(ref));
				}
			}
			
		} else if(qName.equals("tag")) {
			
			
			// Tags inside a node that has no coordinates are dropped, because currentObject is
			// null there.
			if(currentObject != null) {
				String k = attributes.getValue("k");
				String v = attributes.getValue("v");
				if(k != null && v != null) {
					currentObject.getAttributes().put(k,v);
				} else {
					Log.v(TAG, "Strange: Tag doesn't contain key and/or value");
				}
			}
			
			
		} else if(qName.equals("relation")) {
			
			
			// The relation is listed right away; its id is set at the end of this method.
			Relation relation = new Relation();
			getRelations().add(relation);
			currentObject = relation;
		
		} else if(qName.equals("member")) {	
			
			Member member = new Member();
			member.type = attributes.getValue("type");
			member.role = attributes.getValue("role");
			// A missing ref makes Long.parseLong throw, and a member outside a relation fails at
			// the cast or at members. Either way the error ends the parse as a ParserException.
			member.unresolvedRef = Long.parseLong(attributes.getValue("ref"));
			member.ref = objectsIdMap.get(member.unresolvedRef);
			Relation relation = (Relation) currentObject;
			relation.members.add(member);
			
		}
		// Applied to whatever object is current after the element is handled, so child elements
		// such as tag only change the id if they carry an id attribute.
		if(currentObject != null) {
			String id = attributes.getValue("id");
			if(id != null) {
				currentObject.setId(Long.parseLong(id));
			}
		}
	}	
	
	/**
	 * Needs endDocument to have run, because ways is null before that. A node is removed from
	 * objectsIdMap if none of its ways has a "highway" key; when n.ways is null, only n.way is
	 * checked, and a node with neither is removed. nodeList and the container are left unchanged.
	 * For example, a map of 100 objects left with 40 logs 60.
	 */
	public void cleanNodesOnlyStreets() {
		int objectCount = objectsIdMap.size();
		int wayCount = getWays().size();
		
		Log.v("TEST", "Cleaning Nodes");
		
		Iterator<OSMData> iterator = objectsIdMap.values().iterator();
		while (iterator.hasNext()) {
			OSMData data = iterator.next();
			if(data instanceof RoutableOverpassPoint) {
				RoutableOverpassPoint n = (RoutableOverpassPoint) data;
				if(n.ways == null) {
					if(n.way == null) {
						iterator.remove();
						continue;
					} 
					if(!n.way.getAttributes().containsKey("highway")) {
						iterator.remove();
					}
				} else {
					boolean highway = false;
					for(Way w : n.ways) {
						if(w.getAttributes().containsKey("highway")) {
							highway = true;
							break;
						}
					}
					if(!highway) {
						iterator.remove();
					}
				}
			}
		}
		
		Iterator<Way> iterator2 = getWays().iterator();
		while(iterator2.hasNext()) {
			Way w = iterator2.next();
			if(!w.getAttributes().containsKey("highway")) {
				iterator2.remove();
			}
		}
		
		int objectCountCleaned = objectCount - objectsIdMap.size();
		int wayCountCleaned = wayCount - getWays().size();
		Log.d("TEST", "Finished cleaning Nodes ("+objectCountCleaned+", "+wayCountCleaned+")");
	}
	
	private Set<Way> ways; 
	public Set<Way> getWays() {
		return ways;
	}
	public void setWays(Set<Way> ways) {
		this.ways = ways;
	}
	
	
	private ArrayList<Relation> relations;
	public ArrayList<Relation> getRelations() {
		return relations;
	}
	public void setRelations(ArrayList<Relation> relations) {
		this.relations = relations;
	}
	



	private ArrayList<RoutableOverpassPoint> nodeList;
	public ArrayList<RoutableOverpassPoint> getNodeList() {
		return nodeList;
	}
	
	public void setNodeList(ArrayList<RoutableOverpassPoint> nodeList) {
		this.nodeList = nodeList;
	}


	
	
	
	/**
	 * Runs endDocument for the PBF path. A SAXException from it is only printed, so parsePbf still
	 * calls the callback.
	 */
	public void complete() {
		try {
			endDocument();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards each block type to the outer parser; getString makes the string-table lookup of the
	 * current block available to it.
	 */
	private class BinaryParserAdapter extends BinaryParser {
		
		public String getString(int id) {
			return getStringById(id);
		}
		
		@Override
		public void complete() {
			OsmParser.this.complete();
		}

		@Override
		protected void parseWays(List<Osmformat.Way> ways) {
			OsmParser.this.parseWays(ways);
		}

		@Override
		protected void parseRelations(List<Osmformat.Relation> rels) {
			OsmParser.this.parseRelations(rels);
		}

		@Override
		protected void parseNodes(List<Osmformat.Node> nodes) {
			OsmParser.this.parseNodes(nodes);
		}

		@Override
		protected void parseDense(Osmformat.DenseNodes nodes) {
			OsmParser.this.parseDense(nodes);
		}

		@Override
		protected void parse(Osmformat.HeaderBlock header) {
			OsmParser.this.parse(header);
		}
	}
	

	protected void parseRelations(List<Osmformat.Relation> rels) {
		for (Osmformat.Relation rel : rels) {
			Relation r = new Relation();
			r.setId(rel.getId());
			r.members = new ArrayList<Member>();
			// Member ids are delta-coded, so memid is a running sum: deltas 10, 5, -3 give ids 10,
			// 15, 12.
			long memid = 0;
			for (int j = 0; j < rel.getMemidsCount(); j++) {
				memid += rel.getMemids(j);
				Member member = new Member();
				member.type = rel.getTypes(j).toString();

				member.role = binaryParserAdapter.getString(rel.getRolesSid(j));

				member.unresolvedRef = memid;
				// Looked up at once, so a way from an earlier block is found as an UnresolvedWay
				// and rebound later in endDocument.
				member.ref = objectsIdMap.get(member.unresolvedRef);
				r.members.add(member);
			}
			
			// Keys and values are parallel lists of string-table indices, read pair by pair.
			List<Integer> keyList = rel.getKeysList();
			List<Integer> valList = rel.getValsList();
			Iterator<Integer> keyIterator = keyList.iterator();
			Iterator<Integer> valIterator = valList.iterator();
			while (keyIterator.hasNext()) {
				String key = binaryParserAdapter.getString(keyIterator.next());
				String val = binaryParserAdapter.getString(valIterator.next());
				
				r.addKeyValuePair(key, val);
				
			}
			this.getRelations().add(r);
			objectsIdMap.put(r.getId(), r);
		}
	}
	

	protected void parseDense(Osmformat.DenseNodes nodes) {
		// Ids and coordinates are delta-coded across the block: id deltas 100, 1, 1 give ids 100,
		// 101, 102, and lat and lon add up the same way.
		long id = 0, lat = 0, lon = 0;
		int j = 0;
		for (int i = 0; i < nodes.getIdCount(); i++) {
			RoutableOverpassPoint rop = new RoutableOverpassPoint(-1, new HashMap<String, String>(), callback, null);
			rop.allNodes = getNodeList();
			
			id += nodes.getId(i);
			lat += nodes.getLat(i);
			lon += nodes.getLon(i);
			// parseLat and parseLon turn the summed raw values into degrees using the current
			// block's settings.
			double latf = binaryParserAdapter.parseLat(lat), lonf = binaryParserAdapter.parseLon(lon);
			rop.setId(id);
			rop.location = new Location("null");
			rop.location.setLatitude(latf);
			rop.location.setLongitude(lonf);
			// keysVals is one flat list for the whole block, in which each node's key/value index
			// pairs end with a 0. j therefore carries over from node to node. For example,
			// [3,4,0,0,5,6,0] gives the first node the pair (3,4), the second no tags, and the
			// third the pair (5,6).
			if (nodes.getKeysValsCount() > 0) {
			
				
				while (nodes.getKeysVals(j) != 0) {
					int keyId = nodes.getKeysVals(j);
					j++;
					int valueId = nodes.getKeysVals(j);
					j++;
					
					String key = binaryParserAdapter.getString(keyId);
					String val = binaryParserAdapter.getString(valueId);
					rop.addKeyValuePair(key, val);

				}
				j++; // Skip over the '0' delimiter.
				
			}
			container.add(rop);
			this.getNodeList().add(rop);
			objectsIdMap.put(rop.getId(), rop);
		}
	}

	/**
	 * Non-dense nodes carry absolute ids and coordinates, so no running sums are needed.
	 */
	protected void parseNodes(List<Osmformat.Node> nodes) {
		for (Osmformat.Node n : nodes) {
			RoutableOverpassPoint rop = new RoutableOverpassPoint(-1, new HashMap<String, String>(), callback, null);
			rop.allNodes = getNodeList();
			rop.setId(n.getId());
			double latf = binaryParserAdapter.parseLat(n.getLat()), lonf = binaryParserAdapter.parseLon(n.getLon());
			rop.location = new Location("null");
			rop.location.setLatitude(latf);
			rop.location.setLongitude(lonf);
			
			List<Integer> keyList = n.getKeysList();
			List<Integer> valList = n.getValsList();
			Iterator<Integer> keyIterator = keyList.iterator();
			Iterator<Integer> valIterator = valList.iterator();
			while (keyIterator.hasNext()) {
				String key = binaryParserAdapter.getString(keyIterator.next());
				String val = binaryParserAdapter.getString(valIterator.next());
				
				rop.addKeyValuePair(key, val);
				
			}
			container.add(rop);
			
			
			this.getNodeList().add(rop);
			objectsIdMap.put(rop.getId(), rop);
		}
	}

	/**
	 * Node refs are delta-coded like the ids in parseDense. Ways go only into objectsIdMap here;
	 * they reach ways and the container in endDocument.
	 */
	protected void parseWays(List<Osmformat.Way> ways) {
		long nodeid;
		for (Osmformat.Way way : ways) {
			UnresolvedWay w = new UnresolvedWay();
			w.setId(way.getId());
			w.nodeIds = new LinkedList<Long>();
			nodeid = 0;
			for (long j : way.getRefsList()) {
				nodeid += j;
				w.nodeIds.add(nodeid);
			}
			List<Integer> keyList = way.getKeysList();
			List<Integer> valList = way.getValsList();
			Iterator<Integer> keyIterator = keyList.iterator();
			Iterator<Integer> valIterator = valList.iterator();
			while (keyIterator.hasNext()) {
				String key = binaryParserAdapter.getString(keyIterator.next());
				String val = binaryParserAdapter.getString(valIterator.next());
				
				w.addKeyValuePair(key, val);
				
			}
			this.objectsIdMap.put(w.getId(), w);
		}
	}

	/**
	 * Header blocks are accepted but their contents are not used.
	 */
	protected void parse(Osmformat.HeaderBlock header) {

	}
}
