/*
 * Tests Overpass retrieval against the stub server serving stubs/area.osm: area queries, the query
 * text built by InternalRequest, a refused query, and the OverpassNodeManager node cache.
 * request() sorts each filter into its InternalRequest slot by type, so query text can be checked
 * without a server. The query is matched by regex, so the generated set names may be anything as
 * long as each statement feeds the next.
 */
package de.rallenia.androidutils.geodata.retriever.overpass;

import static de.rallenia.androidutils.geodata.retriever.RetrievedData.ids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.geodata.retriever.RetrievedData;
import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.MaxElementsFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Way;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Overpass area queries and the node cache, against the Overpass stand-in (stubs/area.osm). */
@RunWith(RobolectricTestRunner.class)
public class OverpassRetrievalTest {

	private final RetrievedData callback = new RetrievedData();

	@BeforeClass
	public static void startStandIn() throws Exception {
		StubServer.start();
	}

	@Test
	public void areaQueryReturnsWaysWithANodeInTheBoxAndAllTheirNodes() throws Exception {
		// Constructed with null, which is enough for the requests tested here.
		OverpassGeodataRetriever retriever = new OverpassGeodataRetriever(null);
		// south-west corner: Lindenweg (102) and the stream (106) have nodes in it
		GeodataContainer data = callback.retrieve(retriever, new BboxFilter(52.108, 8.150, 52.100, 8.162));
		assertEquals(new TreeSet<Long>(Arrays.asList(102L, 106L)), ids(data, Way.class));
		// A way is returned with all its nodes, even those outside the box: Lindenweg's five nodes
		// plus the stream's three.
		assertEquals(new TreeSet<Long>(Arrays.asList(1010L, 1011L, 1003L, 1012L, 1013L, 1040L, 1041L, 1042L)),
				ids(data, RoutableOverpassPoint.class));

		// the stand-in applies the property filter to the ways (and, as InternalRequest asks, to their nodes)
		data = callback.retrieve(retriever, new BboxFilter(52.108, 8.150, 52.100, 8.162), new PropertyEqualFilter("highway", "residential"));
		assertEquals(new TreeSet<Long>(Arrays.asList(102L)), ids(data, Way.class));
		// The property filter also lands on the node statement, and no node here carries
		// highway=residential, so no nodes come back.
		assertTrue(ids(data, RoutableOverpassPoint.class).isEmpty());

		// The limit of 2 applies to ways and nodes separately, giving two of each.
		data = callback.retrieve(retriever, new RadiusFilter(location(52.11, 8.165), 5000), new MaxElementsFilter(2));
		assertEquals(2, ids(data, Way.class).size());
		assertEquals(2, ids(data, RoutableOverpassPoint.class).size());
	}

	@Test
	public void noAreaFilterThrowsBeforeAnyRequest() throws Exception {
		FilterContainer filters = new FilterContainer();
		filters.addFilter(new PropertyEqualFilter("highway", "primary"));
		try {
			new OverpassGeodataRetriever(null).startRetrieveData(filters, callback);
			// fail() throws AssertionError, which is an Error rather than a RuntimeException, so
			// the catch below cannot swallow it.
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void queryPerFilterSet() {
		// Group 1 is the node set, 2 the way filter, 3 the way set, 4 the node filter and 5 the
		// node set. The backreferences force the way statement to read the first node set and the
		// node statement to read the way set.
		String set = "\\.([a-z]+)";
		String body = "node\\(52.1,8.15,52.12,8.18\\) -> " + set + ";way\\(bn\\.\\1\\)([^;]*) -> " + set + ";node\\(w\\.\\3\\)([^;]*) -> "
				+ set + ";";
		String all = body + "\\.\\5 out meta qt;\\.\\3 out meta qt;";
		assertQuery(all, "", new BboxFilter(52.12, 8.15, 52.1, 8.18));
		// POINT with a count outputs only the node set, limited to 7.
		assertQuery(body + "\\.\\5 out meta qt 7;", "", new BboxFilter(52.12, 8.15, 52.1, 8.18), new MaxElementsFilter(7),
				new ElementTypeFilter(ElementType.POINT));
		assertQuery(body + "\\.\\3 out meta qt;", "", new BboxFilter(52.12, 8.15, 52.1, 8.18),
				new ElementTypeFilter(ElementType.LINE));
		// polygons are closed ways; a mix with points gives both
		assertQuery(body + "\\.\\3 out meta qt;", "", new BboxFilter(52.12, 8.15, 52.1, 8.18),
				new ElementTypeFilter(ElementType.POLYGON));
		// POINT_LINE outputs both sets, nodes first, like no type filter at all.
		assertQuery(all, "", new BboxFilter(52.12, 8.15, 52.1, 8.18), new ElementTypeFilter(ElementType.POINT_LINE));
		// An empty value gives a key-only condition, an empty key drops the filter, and other
		// pairs become quoted key=value conditions.
		assertQuery(all, "[\"amenity\"][\"name\"=\"Kaffeehaus\"]", new BboxFilter(52.12, 8.15, 52.1, 8.18),
				new PropertyEqualFilter("amenity", ""), new PropertyEqualFilter("", "x"),
				new PropertyEqualFilter("name", "Kaffeehaus"));

		InternalRequest radius = request(new RadiusFilter(location(52.11, 8.165), 1000));
		// Cuts everything from the first closing bracket and the node( prefix, leaving the four
		// box numbers.
		String bbox = radius.createQuery().replaceAll("\\).*", "").substring("node(".length());
		double[] box = Arrays.stream(bbox.split(",")).mapToDouble(Double::parseDouble).toArray();
		// The box order is south, west, north, east. 1000 m is about 0.009° of latitude; dividing
		// by cos(52.11°) ≈ 0.614 gives about 0.0146° of longitude.
		assertEquals(52.11 - 0.009, box[0], 0.0001);
		assertEquals(8.165 - 0.0146, box[1], 0.0002);
		assertEquals(52.11 + 0.009, box[2], 0.0001);
		assertEquals(8.165 + 0.0146, box[3], 0.0002);
	}

	@Test
	public void aRefusedQueryReachesTheCallbackWithoutData() {
		AsyncHttpTask.Parameters params = new AsyncHttpTask.Parameters();
		params.query = "relation(1) -> .a;";
		params.callback = callback;
		params.reqId = 5;
		// doInBackground is called directly on the test thread, so the refused query's null answer
		// is already queued when it returns.
		new AsyncHttpTask().doInBackground(params);
		assertArrayEquals(new Object[] { 5, null }, callback.results.poll());
	}

	@Test
	public void nodeCacheFillsFromTheServerAndGrowsWithoutDuplicates() throws Exception {
		final BlockingQueue<Integer> updates = new LinkedBlockingQueue<Integer>();
		// 5000 m around a point south of the area: its box ends at lat 52.115
		OverpassNodeManager manager = new OverpassNodeManager(location(52.07, 8.165)) {
			@Override
			public void onUpdate() {
				updates.add(getNodeList().size());
			}
		};
		assertNotNull(updates.poll(20, TimeUnit.SECONDS));
		assertEquals(new TreeSet<Long>(Arrays.asList(101L, 102L, 103L, 105L, 106L, 107L)), ids(manager.getWayList()));
		// 22 nodes plus 6 ways give the 28 geodata elements.
		assertEquals(22, manager.getNodeList().size());
		assertEquals(28, manager.getAllGeoData().getGeodata().size());
		assertTrue(manager.getNodeList().contains(manager.getCentralNode()));

		RoutableOverpassPoint crossing = node(manager.getNodeList(), 1003);
		assertTrue(crossing.isIntersection());
		// Node 1003's neighbours are the two adjacent nodes on each of the two ways through it.
		assertEquals(new TreeSet<Long>(Arrays.asList(1002L, 1004L, 1011L, 1012L)), ids(crossing.getConnectedNodes()));
		assertFalse(node(manager.getNodeList(), 1006).isIntersection());

		// around the end of Birkenweg: adds Ahornweg (104) and the park (108), keeps every id once
		RoutableOverpassPoint end = node(manager.getNodeList(), 1021);
		manager.cacheNodes(end, 500);
		// The merged cache still holds 28 distinct node ids. The new ways add 8 elements: 28 nodes
		// plus 8 ways give 36.
		assertEquals(Integer.valueOf(28), updates.poll(20, TimeUnit.SECONDS));
		assertSame(end, manager.getCentralNode());
		assertEquals(8, ids(manager.getWayList()).size());
		assertEquals(28, ids(manager.getNodeList()).size());
		assertEquals(36, manager.getAllGeoData().getGeodata().size());
	}

	@Test
	public void nodeCacheAroundAGivenNodeUsesItsLocationAndKeepsItCentral() throws Exception {
		final BlockingQueue<Integer> updates = new LinkedBlockingQueue<Integer>();
		// A node with id 0 at the same point the other test centres on. The manager loads around
		// its location and keeps this very object as central node.
		RoutableOverpassPoint start = new RoutableOverpassPoint(0, new HashMap<String, String>(), null, location(52.11, 8.165));
		OverpassNodeManager manager = new OverpassNodeManager(start) {
			@Override
			public void onUpdate() {
				updates.add(getNodeList().size());
			}
		};
		assertEquals(Integer.valueOf(28), updates.poll(20, TimeUnit.SECONDS));
		assertSame(start, manager.getCentralNode());
	}

	private static InternalRequest request(GeoFilter... filters) {
		InternalRequest request = new InternalRequest();
		for (GeoFilter f : filters) {
			// Both area filter kinds share one slot; any filter not matched below becomes a
			// property filter.
			if (f instanceof BboxFilter || f instanceof RadiusFilter) {
				request.setAreaFilter(f);
			} else if (f instanceof ElementTypeFilter) {
				request.setElementFilter(f);
			} else if (f instanceof MaxElementsFilter) {
				request.setElementCountFilter(f);
			} else {
				request.addPropertyFilter(f);
			}
		}
		return request;
	}

	/** The query matches the pattern, and both the way and the node statement carry the filter text. */
	private static void assertQuery(String pattern, String filter, GeoFilter... filters) {
		String query = request(filters).createQuery();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(query);
		assertTrue(query, m.matches());
		// Groups 2 and 4 are the way and node statements' filter text, which must be identical.
		assertEquals(filter, m.group(2));
		assertEquals(filter, m.group(4));
	}

	private static RoutableOverpassPoint node(List<RoutableOverpassPoint> nodes, long id) {
		for (RoutableOverpassPoint n : nodes) {
			if (n.getId() == id) {
				return n;
			}
		}
		// Fails the test with the missing id instead of returning null.
		throw new AssertionError("no node " + id);
	}

	private static Location location(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}
}
