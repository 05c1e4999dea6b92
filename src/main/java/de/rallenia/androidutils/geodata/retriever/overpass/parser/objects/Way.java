/*
 * A map way whose node ids have been swapped for point objects, which also links each point back
 * to its ways. Building a Way updates the way and ways fields of its points, so all ways must be
 * built before point neighbours or crossings are asked for. The neighbour lookup and highway test
 * feed the routing methods of the point class.
 */
package de.rallenia.androidutils.geodata.retriever.overpass.parser.objects;

import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Way extends OSMLineString {
	
	public List<RoutableOverpassPoint> nodes;

	/**
	 * Ids missing from the map, or not mapped to a point, are skipped.
	 */
	public Way(UnresolvedWay w, Map<Long, OSMData> map) {
		super(w.getId(), w.getAttributes());
		this.id = w.getId();
		this.attributes = w.getAttributes();
		this.nodes = new ArrayList<RoutableOverpassPoint>();
		for (Long nodeId : w.nodeIds) {
			OSMData mo = map.get(nodeId);
			if (mo != null && mo instanceof RoutableOverpassPoint) {
				RoutableOverpassPoint node = (RoutableOverpassPoint) mo;
				nodes.add(node);
				if (node.way == null)
					node.way = this;
				else {
					// A point this way already owns, such as the closing point of a ring, is kept
					// in nodes a second time, but its location is not added to the element list
					// again.
					if (!node.way.equals(this) && (node.ways == null || !node.ways.contains(this))) {
						if (node.ways == null) {
							node.ways = new HashSet<Way>();
							node.ways.add(node.way);
						}
						node.ways.add(this);
					} else
						continue;
				}
				super.getElements().add(node.getLocation());
			}
		}
	}

	/**
	 * Returns the points before and after the first place node occurs in this way, with null at an
	 * end. With nodes a, b, c, node b gives [a, c] and node a gives [null, b].
	 */
	public RoutableOverpassPoint[] getConnectedNodes(RoutableOverpassPoint node) {
		RoutableOverpassPoint[] conn = new RoutableOverpassPoint[2];
		int index = nodes.indexOf(node);
		conn[0] = conn[1] = null;
		if (index > 0)
			conn[0] = nodes.get(index - 1);
		if (index < (nodes.size() - 1))
			conn[1] = nodes.get(index + 1);
		return conn;
	}

	/**
	 * True for any highway tag except service, in any case.
	 */
	public boolean isHighway() {
		return attributes.containsKey("highway") && !attributes.get("highway").equalsIgnoreCase("service");
	}

	@Override
	public List<? extends OSMPoint> getElementsAsPoints() {
		return Collections.unmodifiableList(nodes);
	}
}
