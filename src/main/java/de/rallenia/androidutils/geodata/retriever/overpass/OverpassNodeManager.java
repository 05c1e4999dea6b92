/*
 * Keeps a growing cache of OSM nodes and ways fetched from Overpass around a point, with
 * duplicates removed by id. The location constructors and cacheNodes each build a FilterContainer
 * holding one RadiusFilter and pass it to the OverpassGeodataRetriever, which reports back through
 * onRawGeoDataRetrieved. That callback splits the result into nodes and ways and merges them into
 * nodeList and wayList. It then rebuilds allGeoData from both lists and calls the onUpdate hook,
 * which is empty here and can be overridden by a subclass. While no central node is set, the first
 * RoutableOverpassPoint of a result becomes it.
 */
package de.rallenia.androidutils.geodata.retriever.overpass;

import android.location.Location;
import android.util.Log;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Way;

import java.util.ArrayList;

/**
 * 
 * Manager class for {@link RoutableOverpassPoint}s. <br/>
 * Manages a number of {@link RoutableOverpassPoint}s &amp; {@link Way}s retrieved from Overpass.
 * @see de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint
 *
 */
public class OverpassNodeManager implements GeodataRetrieverCallback {
	
	/** LogCat Tag */
	public static final String TAG = OverpassNodeManager.class.getSimpleName();
	
	/**
	 * Radius given to RadiusFilter by both location-based constructors; cacheNodes passes its own
	 * value in the same place instead.
	 */
	public static final float initialQueryRadius = 5000;

	private OverpassGeodataRetriever retriever;
	private GeodataContainer allGeoData = new GeodataContainer();
	private ArrayList<RoutableOverpassPoint> nodeList = new ArrayList<RoutableOverpassPoint>();
	private ArrayList<Way> wayList = new ArrayList<Way>();
	
	private RoutableOverpassPoint centralNode = null;
	
	/**
	 * Default C'tor.
	 * Empty cache.
	 */
	public OverpassNodeManager() {
		// The retriever is bound to this manager as its callback, so every result comes back
		// through onRawGeoDataRetrieved.
		retriever = new OverpassGeodataRetriever(this);
	}
	
	/**
	 * Init Cache around own Location with default {@code initialQueryRadius}
	 * @param initialLocation
	 */
	public OverpassNodeManager(Location initialLocation) {
		this();

		FilterContainer fc = new FilterContainer();
		RadiusFilter rf = new RadiusFilter(initialLocation, initialQueryRadius);
		fc.addFilter(rf);
		// If the request cannot be started, the exception is only printed, and the cache stays
		// empty until cacheNodes succeeds.
		try {
			retriever.startRetrieveData(fc, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Init Cache around given Node with default {@code initialQueryRadius}
	 * @param initialNode
	 */
	public OverpassNodeManager(RoutableOverpassPoint initialNode) {
		this();
		
		// Set before the request starts, so onRawGeoDataRetrieved keeps this node instead of
		// taking the first node of the result.
		this.centralNode = initialNode;
		
		FilterContainer fc = new FilterContainer();
		RadiusFilter rf = new RadiusFilter(initialNode.getLocation(), initialQueryRadius);
		fc.addFilter(rf);
		try {
			retriever.startRetrieveData(fc, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Makes {@code node} the {@link #centralNode} and retrieves all data within {@code meters} around it.
	 * @param node
	 * @param meters
	 */
	public synchronized void cacheNodes(RoutableOverpassPoint node, int meters) {
		// The central node is replaced even if the request below fails to start.
		this.centralNode = node;
		
		FilterContainer fc = new FilterContainer();
		RadiusFilter rf = new RadiusFilter(node.getLocation(), meters);
		fc.addFilter(rf);
		try {
			retriever.startRetrieveData(fc, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
		
	/**
	 * Adds new nodes to the manager after filtering for duplicate IDs.
	 * @param nodes
	 */
	public synchronized void addNodes(ArrayList<RoutableOverpassPoint> nodes) {
		// Each incoming node is compared by id against every cached node. Incoming nodes are not
		// compared with each other, because tempList is appended only after the loop. For example,
		// two incoming nodes with id 7 are both added when id 7 is not yet cached.
		ArrayList<RoutableOverpassPoint> tempList = new ArrayList<RoutableOverpassPoint>();
		boolean nodeAlreadyPresent;
		for (RoutableOverpassPoint node : nodes) {
			nodeAlreadyPresent = false;
			for (RoutableOverpassPoint nodeListNode : this.getNodeList()) {
				if (nodeListNode.getId() == node.getId()) {
					nodeAlreadyPresent = true;		
				}
			}
			if(!nodeAlreadyPresent) {
				tempList.add(node);
			}
		}
		this.getNodeList().addAll(tempList);
	}
	
	/**
	 * Adds new ways to the manager after filtering for duplicate IDs.
	 * @param ways
	 */
	public synchronized void addWays(ArrayList<Way> ways) {
		// Same id filter as addNodes, applied to ways, with the same handling of duplicates inside
		// the incoming list.
		ArrayList<Way> tempList = new ArrayList<Way>();
		boolean wayAlreadyPresent;
		for (Way way : ways) {
			wayAlreadyPresent = false;
			for (Way way2 : this.getWayList()) {
				if (way2.getId() == way.getId()) {
					wayAlreadyPresent = true;
				}
			}
			if(!wayAlreadyPresent) {
				tempList.add(way);
			}
		}
		this.getWayList().addAll(tempList);
	}

	public synchronized RoutableOverpassPoint getCentralNode() {
		return centralNode;
	}

	public synchronized void setCentralNode(RoutableOverpassPoint centralNode) {
		this.centralNode =  centralNode;
	}

	/* (non-Javadoc)
	 * @see de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback#onRawGeoDataRetrieved(int, de.rallenia.androidutils.adt.GeodataContainer)
	 */
	@Override
	public void onRawGeoDataRetrieved(int reqId, GeodataContainer geodata) {
		// A failed request leaves the cache as it is.
		if (geodata == null) {
			return;
		}
		
		ArrayList<RoutableOverpassPoint> nodes = new ArrayList<RoutableOverpassPoint>();
		ArrayList<Way> ways = new ArrayList<Way>();
		
		// Only the first RoutableOverpassPoint is taken, in container order; a result without
		// nodes leaves the central node null.
		if(centralNode == null) {
			for(OSMData d : geodata.getGeodata()) {
				if(d instanceof RoutableOverpassPoint) {
					centralNode = (RoutableOverpassPoint) d;
					break;
				}
			}
		}
		
		// Objects that are neither nodes nor ways, such as relations, are not cached.
		for (OSMData d : geodata.getGeodata()) {
			if (d instanceof RoutableOverpassPoint) {
				nodes.add((RoutableOverpassPoint) d);
			} else if (d instanceof Way) {
				ways.add((Way) d);
			}
		}
	
		addNodes(nodes);
		addWays(ways);
		
		// A new container is built rather than filling the old one, so a container returned
		// earlier by getAllGeoData is not changed here. It holds all cached nodes first, then all
		// cached ways.
		GeodataContainer newGeoData = new GeodataContainer();
		for(OSMData data : nodeList) {
			newGeoData.add(data);
		}
		for(OSMData data : wayList) {
			newGeoData.add(data);
		}
		this.setAllGeoData(newGeoData);
		
		// Runs after allGeoData has been replaced, so an override already sees the merged data.
		onUpdate();
		
		// These counts describe this response before duplicates were filtered, whereas the next
		// line reports the cache totals after the merge.
		Log.i(TAG, geodata.getGeodata().size()+" raw points retrieved ("+nodes.size()+" Nodes, "+ways.size()+" Ways).");
		Log.i(TAG, "Overall number of cached objects: "+getNodeList().size()+" Nodes, "+getWayList().size()+" Ways");

	}
	
	public void onUpdate() {}

	/**
	 * @return the nodeList
	 */
	public synchronized ArrayList<RoutableOverpassPoint> getNodeList() {
		// Returns the live list, so changes made through it bypass this manager's synchronization.
		return nodeList;
	}

	/**
	 * Set the nodeList
	 * @param nodeList
	 */
	public synchronized void setNodeList(ArrayList<RoutableOverpassPoint> nodeList) {
		this.nodeList = nodeList;
	}

	public synchronized ArrayList<Way> getWayList() {
		return wayList;
	}

	public synchronized void setWayList(ArrayList<Way> wayList) {
		this.wayList = wayList;
	}

	public synchronized GeodataContainer getAllGeoData() {
		return allGeoData;
	}

	public synchronized void setAllGeoData(GeodataContainer geoData) {
		this.allGeoData = geoData;
	}
	
	
}
