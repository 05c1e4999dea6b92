package de.rallenia.androidutils.geodata.retriever.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.types.ElementType;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.filter.BboxFilter;
import de.rallenia.androidutils.geodata.retriever.filter.ElementTypeFilter;
import de.rallenia.androidutils.geodata.retriever.filter.FilterContainer;
import de.rallenia.androidutils.geodata.retriever.filter.GeoFilter;
import de.rallenia.androidutils.geodata.retriever.filter.PropertyEqualFilter;
import de.rallenia.androidutils.geodata.retriever.filter.RadiusFilter;
import de.rallenia.androidutils.geodata.retriever.wfs.filter.WFSFilterWrapper;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** GetFeature requests against the WFS stand-in (stubs/area.osm as osm2pgsql layers). */
@RunWith(RobolectricTestRunner.class)
public class WFSGeodataRetrieverTest {

	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	private final GeodataRetrieverCallback callback = new GeodataRetrieverCallback() {
		@Override
		public void onRawGeoDataRetrieved(int id, GeodataContainer cont) {
			results.add(new Object[] { id, cont });
		}
	};

	@BeforeClass
	public static void startStandIn() throws Exception {
		StubServer.start();
		WFSGeodataRetriever.getInstance().onStart();
	}

	@Test
	public void pointsInTheBoxWithTheProperty() throws Exception {
		// the box holds cafe 2001, bar 2003 and bar 2004; cafe 2002 lies south of it
		GeodataContainer data = retrieve(new ElementTypeFilter(ElementType.POINT), new BboxFilter(52.115, 8.155, 52.108, 8.175),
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
		GeodataContainer data = retrieve(new ElementTypeFilter(ElementType.POINT), new RadiusFilter(centre, 150));
		assertEquals(ids(1003, 2001, 2003), ids(data.getGeodata()));
	}

	@Test
	public void linesWithTheirVertices() throws Exception {
		// line and road layers both hold the highways; Ahornweg (104) lies north of the box
		GeodataContainer data = retrieve(new ElementTypeFilter(ElementType.LINE), new BboxFilter(52.115, 8.155, 52.108, 8.175),
				new PropertyEqualFilter("highway", "residential"));
		assertEquals(ids(102, 103), ids(data.getLines()));
		assertEquals(4, data.getLines().size());
		for (OSMLineString line : data.getLines()) {
			assertEquals(line.getId() == 102 ? 5 : 3, line.getElements().size());
		}
		assertEquals(52.116, data.getLines().get(1).getElements().getLast().getLatitude(), 1e-9);
	}

	@Test
	public void filterTextHasTheBoxFromWestSouthToEastNorth() {
		String text = WFSFilterWrapper.filterToString(new BboxFilter(52.12, 8.15, 52.1, 8.18));
		assertTrue(text, text.contains("<gml:lowerCorner>8.15 52.1</gml:lowerCorner><gml:upperCorner>8.18 52.12</gml:upperCorner>"));
	}

	private GeodataContainer retrieve(GeoFilter... filters) throws Exception {
		FilterContainer filter = new FilterContainer();
		for (GeoFilter f : filters) {
			filter.addFilter(f);
		}
		int id = WFSGeodataRetriever.getInstance().startRetrieveData(filter, callback);
		Object[] result = results.poll(20, TimeUnit.SECONDS);
		assertNotNull("no answer", result);
		assertEquals(id, result[0]);
		return (GeodataContainer) result[1];
	}

	private static Set<Long> ids(long... ids) {
		Set<Long> retVal = new TreeSet<Long>();
		for (long id : ids) {
			retVal.add(id);
		}
		return retVal;
	}

	private static Set<Long> ids(List<? extends OSMData> data) {
		Set<Long> retVal = new TreeSet<Long>();
		for (OSMData d : data) {
			retVal.add(d.getId());
		}
		return retVal;
	}
}
