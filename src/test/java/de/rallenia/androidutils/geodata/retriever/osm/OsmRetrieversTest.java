/*
 * Tests the XAPI retriever against the stub server and the file retriever against an OSM file
 * written to Robolectric's external storage. Both retrievers are singletons that need onStart()
 * before requests. Each request goes through RetrievedData.retrieve, which blocks until the
 * callback answers. The file also covers failed requests reaching the callback with null data,
 * repeated dispatcher start and stop, and the XAPI filter text.
 */
package de.rallenia.androidutils.geodata.retriever.osm;

import static de.rallenia.androidutils.geodata.retriever.RetrievedData.ids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.geodata.retriever.RetrievedData;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverDispatcher;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.MaxElementsFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.osm.filter.XAPIFilterWrapper;
import de.rallenia.androidutils.geodata.retriever.osm.xml.RawOSMXmlHandler;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** XAPI queries against the XAPI stand-in (stubs/area.osm) and the local pois.osm file. */
@RunWith(RobolectricTestRunner.class)
public class OsmRetrieversTest {

	private final RetrievedData callback = new RetrievedData();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Started once for the whole class, before any test sends a request.
		StubServer.start();
	}

	@Test
	public void xapiGivesTheCafesAndBarsOrTheHighwaysInTheBox() throws Exception {
		XAPIGeodataRetriever retriever = XAPIGeodataRetriever.getInstance();
		retriever.onStart();
		// the box holds cafe 2001, bar 2003 and bar 2004; cafe 2002 lies south of it
		BboxFilter box = new BboxFilter(52.115, 8.155, 52.108, 8.175);
		// The two PropertyEqualFilters on amenity are ORed into one key, so both cafes and bars
		// come back.
		GeodataContainer data = callback.retrieve(retriever, box, new ElementTypeFilter(ElementType.POINT),
				new PropertyEqualFilter("amenity", "cafe"), new PropertyEqualFilter("amenity", "bar"));
		assertEquals(ids(2001, 2003, 2004), ids(data.getGeodata()));
		assertEquals(ids(2001, 2003, 2004), ids(data.getPoints()));
		assertEquals(8.161, data.getPointWithId(2001).getLocation().getLongitude(), 1e-9);
		assertEquals("bar", data.getPointWithId(2003).getAttributes().get("amenity"));

		data = callback.retrieve(retriever, box, new ElementTypeFilter(ElementType.LINE), new PropertyEqualFilter("highway", "primary"),
				new PropertyEqualFilter("highway", "residential"));
		assertEquals(ids(101, 102, 103), ids(data.getLines()));
		// Relies on the lines coming in id order, so index 1 is way 102, which has five nodes.
		OSMLineString lindenweg = data.getLines().get(1);
		assertEquals(5, lindenweg.getElements().size());
		assertEquals(52.12, lindenweg.getElements().getLast().getLatitude(), 1e-9);
	}

	@Test
	public void osmFileGivesItsPointsAndLines() throws Exception {
		// The file retriever reads this fixed file name under external storage, so the test writes
		// it there first.
		File file = new File(Environment.getExternalStorageDirectory(), OsmFileRetrieverRunner.FILENAME);
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write("<osm version=\"0.6\"><node id=\"7\" lat=\"52.5\" lon=\"13.4\"><tag k=\"amenity\" v=\"cafe\"/></node>"
				+ "<node id=\"8\" lat=\"52.6\" lon=\"13.5\"/><way id=\"9\"><nd ref=\"7\"/><nd ref=\"8\"/>"
				+ "<tag k=\"highway\" v=\"track\"/></way></osm>");
		out.close();
		OsmFileGeodataRetriever retriever = OsmFileGeodataRetriever.getInstance();
		retriever.onStart();
		// With no filters, all elements in the file come back.
		GeodataContainer data = callback.retrieve(retriever);
		assertEquals(ids(7, 8), ids(data.getPoints()));
		assertEquals("cafe", data.getPointWithId(7).getAttributes().get("amenity"));
		OSMLineString track = data.getLines().getFirst();
		assertEquals("track", track.getHighway());
		assertEquals(13.5, track.getElements().getLast().getLongitude(), 1e-9);

		// a box around node 7 keeps it and the way through it; a type filter; a count
		assertEquals(ids(7, 9), ids(callback.retrieve(retriever, new BboxFilter(52.55, 13.35, 52.45, 13.45)).getGeodata()));
		assertEquals(ids(7, 8), ids(callback.retrieve(retriever, new ElementTypeFilter(ElementType.POINT)).getGeodata()));
		// The file holds three elements; the count filter cuts them to two.
		assertEquals(2, callback.retrieve(retriever, new MaxElementsFilter(2)).getGeodata().size());
	}

	@Test
	public void failedRequestsReachTheCallbackWithoutData() throws Exception {
		// run() is called directly on the test thread. The server refuses the relation query, and
		// the handler reports id 4 with no container.
		new XAPIRetrieverRunner("relation", "", new RawOSMXmlHandler(callback, 4)).run();
		assertArrayEquals(new Object[] { 4, null }, callback.results.poll());

		File file = new File(Environment.getExternalStorageDirectory(), OsmFileRetrieverRunner.FILENAME);
		file.getParentFile().mkdirs();
		// Truncated XML, so parsing fails and the callback gets a null container.
		Files.write(file.toPath(), "<osm><node id=\"7\"".getBytes("UTF-8"));
		OsmFileGeodataRetriever retriever = OsmFileGeodataRetriever.getInstance();
		retriever.onStart();
		assertNull(callback.retrieve(retriever));
	}

	@Test
	public void dispatcherStoppedRightAfterItsStartEnds() throws Exception {
		final GeodataRetrieverDispatcher dispatcher = new GeodataRetrieverDispatcher();
		Thread startStop = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				dispatcher.onStart();
				dispatcher.onStop();
			}
		});
		// A daemon thread, so a hung onStop cannot keep the JVM alive after the join gives up.
		startStop.setDaemon(true);
		startStop.start();
		startStop.join(10000);
		assertFalse("onStop hangs", startStop.isAlive());
	}

	@Test
	public void xapiFilterTextHasTheBoxWestSouthEastNorthAndOrsTheValuesOfOneKey() {
		FilterContainer filter = new FilterContainer();
		filter.addFilter(new PropertyEqualFilter("amenity", "cafe"));
		filter.addFilter(new BboxFilter(52.12, 8.15, 52.1, 8.18));
		filter.addFilter(new PropertyEqualFilter("amenity", "bar"));
		// Whatever order the filters are added in, the box comes first as west, south, east,
		// north. Values of one key are joined with a bar.
		assertEquals("[bbox=8.15,52.1,8.18,52.12][amenity=cafe|bar]", XAPIFilterWrapper.filterToString(filter));
	}

}
