/*
 * Runs WFS GetFeature queries through WFSGeodataRetriever against the layers served by StubServer,
 * and checks what reaches the RetrievedData callback. The class-wide setup starts the server and
 * the retriever once, and each test builds its filters and waits on callback.retrieve for a
 * GeodataContainer. Point tests check ids, coordinates and attributes. The line test checks
 * vertices and shows the same way arriving from two layers. Two further tests run a
 * WFSRetrieverRunner directly with a refused request, and read the filter XML that a bbox turns
 * into.
 */
package de.rallenia.androidutils.geodata.retriever.wfs;

import static de.rallenia.androidutils.geodata.retriever.RetrievedData.ids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.geodata.retriever.RetrievedData;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;
import de.rallenia.androidutils.geodata.retriever.wfs.filter.WFSFilterWrapper;
import de.rallenia.androidutils.geodata.retriever.wfs.xml.WFSXmlHandler;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** GetFeature requests against the WFS stand-in (stubs/area.osm as osm2pgsql layers). */
@RunWith(RobolectricTestRunner.class)
public class WFSGeodataRetrieverTest {

	/**
	 * Shared by all tests; its results queue also receives what a WFSXmlHandler hands over when a
	 * runner is driven by hand.
	 */
	private final RetrievedData callback = new RetrievedData();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Static and once per class, so StubServer and the retriever's onStart run before any test
		// and are not restarted between tests.
		StubServer.start();
		WFSGeodataRetriever.getInstance().onStart();
	}

	@Test
	public void pointsInTheBoxWithTheProperty() throws Exception {
		// the box holds cafe 2001, bar 2003 and bar 2004; cafe 2002 lies south of it
		GeodataContainer data = callback.retrieve(WFSGeodataRetriever.getInstance(), new ElementTypeFilter(ElementType.POINT), new BboxFilter(52.115, 8.155, 52.108, 8.175),
				new PropertyEqualFilter("amenity", "bar"));
		assertEquals(ids(2003, 2004), ids(data.getGeodata()));
		assertEquals(52.114, data.getPointWithId(2004).getLocation().getLatitude(), 1e-9);
		assertEquals(8.169, data.getPointWithId(2004).getLocation().getLongitude(), 1e-9);
		assertEquals("Eckkneipe", data.getPointWithId(2004).getAttributes().get("name"));
	}

	@Test
	public void pointsWithinTheRadius() throws Exception {
		Location centre = new Location("test");
		centre.setLatitude(52.11);
		centre.setLongitude(8.16);
		// 1003 at the centre, cafe 2001 and bar 2003 some 130 m off; the bench 2005 lies 345 m off
		GeodataContainer data = callback.retrieve(WFSGeodataRetriever.getInstance(), new ElementTypeFilter(ElementType.POINT), new RadiusFilter(centre, 150));
		assertEquals(ids(1003, 2001, 2003), ids(data.getGeodata()));
	}

	@Test
	public void linesWithTheirVertices() throws Exception {
		// line and road layers both hold the highways; Ahornweg (104) lies north of the box
		GeodataContainer data = callback.retrieve(WFSGeodataRetriever.getInstance(), new ElementTypeFilter(ElementType.LINE), new BboxFilter(52.115, 8.155, 52.108, 8.175),
				new PropertyEqualFilter("highway", "residential"));
		assertEquals(ids(102, 103), ids(data.getLines()));
		// Four lines but only two ids: each residential way is delivered once from the line layer
		// and once from the road layer.
		assertEquals(4, data.getLines().size());
		for (OSMLineString line : data.getLines()) {
			// Way 102 keeps five vertices and 103 three, in every copy.
			assertEquals(line.getId() == 102 ? 5 : 3, line.getElements().size());
		}
		// The last vertex at 52.116 lies north of the box edge at 52.115, so a line crossing the
		// box comes back whole, not clipped.
		assertEquals(52.116, data.getLines().get(1).getElements().getLast().getLatitude(), 1e-9);
	}

	@Test
	public void aRefusedRequestReachesTheCallbackWithoutData() {
		WFSGetFeatureRequest refused = new WFSGetFeatureRequest(null) {
			@Override
			public String toString() {
				return "no GetFeature";
			}
		};
		// run() is called on the test thread instead of start(), so the handler has reported by
		// the time it returns.
		new WFSRetrieverRunner(refused, new WFSXmlHandler(callback, 3)).run();
		// The handler reports its id 3 together with null data when the server gives no feature
		// collection.
		assertArrayEquals(new Object[] { 3, null }, callback.results.poll());
	}

	@Test
	public void filterTextHasTheBoxFromWestSouthToEastNorth() {
		String text = WFSFilterWrapper.filterToString(new BboxFilter(52.12, 8.15, 52.1, 8.18));
		// The corners are written as "longitude latitude": lower is west and south (8.15 52.1),
		// upper is east and north (8.18 52.12).
		assertTrue(text, text.contains("<gml:lowerCorner>8.15 52.1</gml:lowerCorner><gml:upperCorner>8.18 52.12</gml:upperCorner>"));
	}

}
