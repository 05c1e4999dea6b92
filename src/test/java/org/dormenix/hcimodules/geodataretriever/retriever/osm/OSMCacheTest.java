/*
 * Tests the SQLite cache of OpenStreetMap data: filling its five tables from an XAPI server
 * answered by StubServer or from a map.osm file on external storage, and reading points and lines
 * back through OSMXAPIRetriever, whose results arrive asynchronously through a callback. setUp
 * starts the server and clears the MapDatabaseHelper and OSMXAPIRetriever singletons so each test
 * opens a database under its own application, and tearDown stops the retriever. counts() reduces
 * the five table sizes to one string, which the assertions compare with WHOLE_AREA or with partial
 * figures.
 */
package org.dormenix.hcimodules.geodataretriever.retriever.osm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Environment;

import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;
import de.rallenia.androidutils.adt.types.LandmarkType;
import de.rallenia.androidutils.adt.types.LineType;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dormenix.hcimodules.geodataretriever.GeodataRetrieverCallback;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseFileInitializer;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseHelper;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseManager;
import org.dormenix.hcimodules.geodataretriever.retriever.osm.database.MapDatabaseXAPIInitializer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The SQLite OSM cache, filled from the MapQuest XAPI stand-in (stubs/area.osm) or from map.osm. */
@RunWith(RobolectricTestRunner.class)
public class OSMCacheTest {

	/** rows of nodes, node_tags, ways, way_tags and way_nodes for all of stubs/area.osm */
	private static final String WHOLE_AREA = "33 12 8 15 34";

	private Context context;
	private MapDatabaseManager dbManager;
	private OSMXAPIRetriever retriever;
	/**
	 * Results may arrive off the test thread, so the callback only queues them, and awaitResult
	 * waits on the queue with a timeout.
	 */
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	private final GeodataRetrieverCallback callback = new GeodataRetrieverCallback() {
		@Override
		public void onRawPointsRetrieved(int reqId, List<OSMPoint> points) {
			results.add(new Object[] { reqId, points });
		}

		@Override
		public void onRawLinesRetrieved(int reqId, List<OSMLineString> lines) {
			results.add(new Object[] { reqId, lines });
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// both are singletons; each test has a new application and database folder
		for (Class<?> c : new Class<?>[] { MapDatabaseHelper.class, OSMXAPIRetriever.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		dbManager = new MapDatabaseManager(context);
		retriever = OSMXAPIRetriever.getInstance(context);
	}

	@After
	public void tearDown() {
		retriever.onStop();
	}

	/**
	 * Returns the first column of the first row as text; each query here is an aggregate, so it
	 * always yields a row.
	 */
	private String query(String sql) {
		Cursor c = dbManager.getDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String result = c.getString(0);
		c.close();
		return result;
	}

	private String counts() {
		// SQLite's || joins the five counts with spaces into one value, in the same order as
		// WHOLE_AREA.
		return query("select (select count(*) from nodes)||' '||(select count(*) from node_tags)||' '||"
				+ "(select count(*) from ways)||' '||(select count(*) from way_tags)||' '||(select count(*) from way_nodes)");
	}

	@SuppressWarnings("unchecked")
	private <T extends OSMData> List<T> awaitResult(int reqId) throws InterruptedException {
		// null after 30 seconds means the callback never came.
		Object[] result = results.poll(30, TimeUnit.SECONDS);
		assertNotNull("no callback", result);
		assertEquals(reqId, result[0]);
		List<T> elements = new ArrayList<T>((List<T>) result[1]);
		// Elements are sorted by id so the assertions can address them by position whatever order
		// the retriever returns them in.
		elements.sort(Comparator.comparingLong(OSMData::getId));
		return elements;
	}

	@Test
	public void fillFromXapiFillsTheFiveTablesWithoutDuplicates() {
		MapDatabaseXAPIInitializer initializer = new MapDatabaseXAPIInitializer(context, dbManager);
		initializer.initializeMap(8.15, 52.10, 8.18, 52.12);
		assertEquals(WHOLE_AREA, counts());
		// Loading the same box again leaves every count unchanged, so repeated rows are not
		// inserted twice.
		initializer.initializeMap(8.15, 52.10, 8.18, 52.12);
		assertEquals(WHOLE_AREA, counts());
		assertEquals("2014-03-01T10:00:00Z erika 52.111 8.161 amenity=cafe,name=Cafe am Markt",
				query("select timestamp||' '||user||' '||lat||' '||lon||' '||(select group_concat(key||'='||value) "
						+ "from node_tags where node_id=id) from nodes where id=2001"));
		// local_order keeps the vertex sequence, and the first node repeats at the end, so way 107
		// is a closed ring and a node may appear twice in one way.
		assertEquals("1050,1051,1052,1053,1050", query("select group_concat(node_id) from "
				+ "(select node_id from way_nodes where way_id=107 order by local_order)"));

		// the ways of the given types replace all ways and bring their nodes along
		initializer.initializeWays(8.17, 52.11, 8.18, 52.12,
				new Vector<LineType>(Arrays.asList(LineType.HIGHWAY_RESIDENTIAL, LineType.HIGHWAY_SERVICE)));
		// Only the residential and service ways of the smaller box remain, so the earlier ways
		// were removed, not added to.
		assertEquals("103,104,105 bernd", query("select group_concat(id)||' '||min(user) from ways"));
		assertEquals("9", query("select count(*) from way_nodes"));
		// the nodes are replaced by those of the box
		initializer.initializeNodes(8.17, 52.11, 8.18, 52.12);
		assertEquals("1005,1006,1007,1021,1022,1023,1030,1031", query("select group_concat(id) from nodes"));
		// Of the nodes in the smaller box, only 1031 carries a tag.
		assertEquals("1031 amenity parking", query("select node_id||' '||key||' '||value from node_tags"));
	}

	@Test
	public void fillFromFileReloadsOnlyAChangedFile() throws Exception {
		File map = new File(Environment.getExternalStorageDirectory(), "map.osm");
		MapDatabaseFileInitializer initializer = new MapDatabaseFileInitializer(context, dbManager);
		initializer.initialize();
		// Without map.osm, initialize loads nothing and leaves the tables empty.
		assertEquals("no file, nothing loaded", "0 0 0 0 0", counts());

		Files.copy(Paths.get("stubs/area.osm"), map.toPath());
		initializer.initialize();
		assertEquals(WHOLE_AREA, counts());

		dbManager.getDatabase().delete("nodes", null, null);
		initializer.initialize();
		// With the file unchanged, initialize compares its hash with the stored one and skips the
		// reload, so the emptied nodes table stays empty.
		assertEquals("same hash, not reloaded", "0 12 8 15 34", counts());

		// Appending a comment changes the file's bytes, and so its hash, without changing its
		// content.
		Files.write(map.toPath(), "<!-- changed -->\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
		initializer.initialize();
		assertEquals(WHOLE_AREA, counts());
		// the reload deleted the database file; the manager opened a new one
		assertTrue(context.getDatabasePath(MapDatabaseHelper.DATABASE_NAME).exists());

		// a file that fails to parse is loaded again next time
		Files.write(map.toPath(), Arrays.copyOf(Files.readAllBytes(Paths.get("stubs/area.osm")), 300));
		initializer.initialize();
		// The file cut to 300 bytes fails to parse; this marker row shows that the next initialize
		// reloads anyway, since the reload wipes it and the broken file again leaves all tables
		// empty.
		dbManager.getDatabase().execSQL("insert into ways (id) values (1)");
		initializer.initialize();
		assertEquals("0 0 0 0 0", counts());
	}

	@Test
	public void cachedPoisGivesThePointsOfTheTypesInTheArea() throws Exception {
		retriever.onStart();
		// With no landmark types nothing is requested, and the request id is 0; a real request
		// returns an id above 0.
		assertEquals(0, retriever.startRetrievePois(52.12, 8.15, 52.10, 8.18, 100, null, callback));
		int reqId = retriever.startRetrievePois(52.12, 8.15, 52.10, 8.18, 100,
				new Vector<LandmarkType>(Arrays.asList(LandmarkType.AMENITY_CAFE, LandmarkType.AMENITY_BAR)), callback);
		assertTrue(reqId > 0);

		List<OSMPoint> points = awaitResult(reqId);
		assertEquals(4, points.size());
		HashMap<String, String> cafe = new HashMap<String, String>();
		cafe.put("osm_id", "2001");
		cafe.put("pos", "8.161 52.111");
		cafe.put("amenity", "cafe");
		cafe.put("name", "Cafe am Markt");
		// Besides the tags, the attributes carry the OSM id and the position as longitude then
		// latitude.
		assertEquals(cafe, points.get(0).getAttributes());
		assertEquals("2002 Kaffeehaus, 2003 Zur Linde, 2004 Eckkneipe", points.get(1).getId() + " " + points.get(1).getName()
				+ ", " + points.get(2).getId() + " " + points.get(2).getName() + ", " + points.get(3).getId() + " "
				+ points.get(3).getName());
		// Waiting a further 200 ms shows the retriever makes only one callback per request.
		assertNull("one call only", results.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void cachedLinesGivesTheRoadsOfTheTypesWithTheirVertices() throws Exception {
		retriever.onStart();
		int reqId = retriever.startRetrieveLines(52.12, 8.15, 52.10, 8.18, 10,
				new Vector<LineType>(Arrays.asList(LineType.HIGHWAY_RESIDENTIAL, LineType.HIGHWAY_PRIMARY)), callback);
		assertTrue(reqId > 0);

		List<OSMLineString> lines = awaitResult(reqId);
		StringBuilder text = new StringBuilder();
		for (OSMLineString line : lines) {
			text.append(line.getId()).append(' ').append(line.getHighway()).append(' ').append(line.getName()).append(':');
			for (Location l : line.getElements())
				text.append(' ').append(l.getLatitude()).append('/').append(l.getLongitude());
			text.append('\n');
		}
		// Each line's vertices follow way_nodes order; ways 103 and 104 share the vertex
		// 52.116/8.17, where one ends and the other starts.
		assertEquals("101 primary Hauptstrasse: 52.11/8.15 52.11/8.155 52.11/8.16 52.11/8.165 52.11/8.17 52.11/8.175 52.11/8.18\n"
				+ "102 residential Lindenweg: 52.1/8.16 52.105/8.16 52.11/8.16 52.115/8.16 52.12/8.16\n"
				+ "103 residential Birkenweg: 52.104/8.17 52.11/8.17 52.116/8.17\n"
				+ "104 residential Ahornweg: 52.116/8.17 52.116/8.175 52.116/8.179\n", text.toString());
	}

	@Test
	public void determineBoundsWidensEachSideByTheFactor() {
		// The box spans 0.02 degrees of latitude and 0.03 of longitude; a factor of 0.5 moves each
		// side out by half its span, 0.01 and 0.015, giving south 52.09, west 8.135, north 52.13
		// and east 8.195, returned in that order.
		assertArrayEquals(new double[] { 52.09, 8.135, 52.13, 8.195 },
				retriever.determineBounds(52.12, 8.15, 52.10, 8.18, 0.5f), 1e-9);
	}

	@Test
	public void implodeQuotesEachValue() {
		// Each enum name is put in single quotes before joining, ready for an SQL IN list; null
		// gives an empty string.
		assertEquals("'HIGHWAY_RESIDENTIAL','HIGHWAY_PRIMARY'", retriever.implode(
				new Vector<LineType>(Arrays.asList(LineType.HIGHWAY_RESIDENTIAL, LineType.HIGHWAY_PRIMARY)), ","));
		assertEquals("", retriever.implode(null, ","));
	}
}
