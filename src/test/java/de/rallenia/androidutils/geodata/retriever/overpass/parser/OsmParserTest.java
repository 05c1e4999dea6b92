/*
 * Tests OsmParser on stubs/area.osm in XML form and in PBF form, the latter built by OsmPbf from
 * the same OsmArea elements. describe() renders the parsed nodes, ways and relations as sorted
 * text, so both parses can be compared as one string. Further tests cover near-node search,
 * cleaning down to streets, when a node counts as an intersection, dropping nodes without
 * coordinates, and decoding a hand-built PBF block with delta-coded fields. Every parser is built
 * with request id 7; the shared callback checks that id and collects each container handed to it.
 */
package de.rallenia.androidutils.geodata.retriever.overpass.parser;

import static de.rallenia.androidutils.geodata.retriever.RetrievedData.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMData;
import de.rallenia.androidutils.geodata.retriever.GeodataRetrieverCallback;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Member;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Relation;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.RoutableOverpassPoint;
import de.rallenia.androidutils.geodata.retriever.overpass.parser.objects.Way;

import com.google.protobuf.ByteString;

import crosby.binary.Osmformat;
import crosby.binary.file.BlockOutputStream;
import crosby.binary.file.FileBlock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.OsmArea;
import stubs.OsmPbf;

/** OSM XML and PBF parsing of stubs/area.osm into the routable node graph. */
@RunWith(RobolectricTestRunner.class)
public class OsmParserTest {

	private final List<GeodataContainer> results = new ArrayList<GeodataContainer>();
	private final GeodataRetrieverCallback callback = new GeodataRetrieverCallback() {
		@Override
		public void onRawGeoDataRetrieved(int id, GeodataContainer cont) {
			assertEquals(7, id);
			results.add(cont);
		}
	};

	private OsmParser parseXml() throws Exception {
		OsmParser parser = new OsmParser(callback, 7);
		// Try-with-resources closes the file; the in-memory stream in the overload below needs no
		// closing.
		try (InputStream in = new FileInputStream(OsmArea.FILE)) {
			parser.parse(in);
		}
		return parser;
	}

	private OsmParser parseXml(String xml) throws Exception {
		OsmParser parser = new OsmParser(callback, 7);
		parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return parser;
	}

	@Test
	public void xmlAndPbfGiveTheSameNodesWaysAndRelations() throws Exception {
		OsmArea area = OsmArea.get();
		// Nodes, ways and relations go into one block, in that order.
		List<OsmArea.Element> all = new ArrayList<OsmArea.Element>(area.nodes.values());
		all.addAll(area.ways.values());
		all.addAll(area.relations.values());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OsmPbf pbf = new OsmPbf(bytes);
		pbf.block(all);
		// Closing writes out the block before the bytes are read.
		pbf.close();
		OsmParser fromPbf = new OsmParser(callback, 7);
		fromPbf.parsePbf(new ByteArrayInputStream(bytes.toByteArray()));
		OsmParser fromXml = parseXml();

		String graph = describe(fromXml);
		assertEquals(graph, describe(fromPbf));
		assertTrue(graph, graph.contains("way 102 {highway=residential, name=Lindenweg} [1010, 1011, 1003, 1012, 1013]"));
		assertTrue(graph, graph.contains("relation 3001 {name=Radroute Linde, route=bicycle, type=route} [WAY 102 , WAY 101 , NODE 2001 stop]"));
		assertEquals(33, fromXml.getNodeList().size());
		// Each parse reports once: the PBF result first, then the XML result.
		assertEquals(2, results.size());
		assertEquals(41, results.get(0).getGeodata().size());
		assertEquals(41, results.get(1).getGeodata().size());
	}

	@Test
	public void nearNodesAndStreetCleaning() throws Exception {
		OsmParser parser = parseXml();
		Location signals = new Location("test");
		signals.setLatitude(52.11);
		signals.setLongitude(8.16);
		// Within 150 m of 52.11/8.16 lie node 1003 and the points 2001 and 2003.
		assertEquals(new TreeSet<Long>(Arrays.asList(1003L, 2001L, 2003L)), ids(parser.getNearNodes(signals, 150)));

		// Keeps only the highway ways 101 to 105 and the nodes on them. Other nodes, including
		// points 2001 and 2003, are removed from objectsIdMap, while relation 3001 stays.
		parser.cleanNodesOnlyStreets();
		assertEquals(new TreeSet<Long>(Arrays.asList(101L, 102L, 103L, 104L, 105L)), ids(parser.getWays()));
		Set<Long> left = ids(parser.objectsIdMap.values());
		assertEquals(new TreeSet<Long>(Arrays.asList(1001L, 1002L, 1003L, 1004L, 1005L, 1006L, 1007L, 1010L, 1011L, 1012L,
				1013L, 1020L, 1021L, 1022L, 1023L, 1030L, 1031L, 3001L)), left);
		assertEquals(new TreeSet<Long>(Arrays.asList(1003L)), ids(parser.getNearNodes(signals, 150)));
	}

	@Test
	public void intersectionsNeedTwoCrossingHighways() throws Exception {
		Map<Long, OSMData> map = parseXml().objectsIdMap;
		assertTrue(((RoutableOverpassPoint) map.get(1003L)).isIntersection()); // primary x residential
		assertTrue(((RoutableOverpassPoint) map.get(1005L)).isIntersection());
		// Two ways of one kind meeting end to end, or a primary meeting a service road, do not
		// make an intersection.
		assertFalse(((RoutableOverpassPoint) map.get(1021L)).isIntersection()); // two residential ways joined end to end
		assertFalse(((RoutableOverpassPoint) map.get(1006L)).isIntersection()); // primary and a service road
		assertFalse(((RoutableOverpassPoint) map.get(1001L)).isIntersection());

		// two residential ways end at node 1 and a stream passes it: the stream is not one of the two
		map = parseXml("<osm><node id=\"1\" lat=\"52\" lon=\"8\"/><node id=\"2\" lat=\"52\" lon=\"8.1\"/>"
				+ "<node id=\"3\" lat=\"52.1\" lon=\"8\"/><node id=\"4\" lat=\"51.9\" lon=\"8\"/>"
				+ "<way id=\"101\"><nd ref=\"3\"/><nd ref=\"1\"/><nd ref=\"4\"/><tag k=\"waterway\" v=\"stream\"/></way>"
				+ "<way id=\"110\"><nd ref=\"2\"/><nd ref=\"1\"/><tag k=\"highway\" v=\"residential\"/></way>"
				+ "<way id=\"111\"><nd ref=\"1\"/><nd ref=\"3\"/><tag k=\"highway\" v=\"residential\"/></way></osm>").objectsIdMap;
		// Node 1 has only the two residential ways joined end to end plus a waterway, so it is not
		// an intersection.
		assertFalse(((RoutableOverpassPoint) map.get(1L)).isIntersection());
	}

	@Test
	public void nodeWithoutCoordinatesIsLeftOut() throws Exception {
		// Node 1 has tags but no coordinates, so only node 2 remains.
		OsmParser parser = parseXml("<osm><node id=\"1\"><tag k=\"a\" v=\"b\"/></node><node id=\"2\" lat=\"52\" lon=\"8\"/></osm>");
		assertEquals(ids(2), ids(parser.getNodeList()));
	}

	@Test
	public void pbfDeltaCodedIdsCoordinatesTagsRefsAndMembers() throws Exception {
		// With the standard PBF granularity of 100 nanodegrees and zero offsets, the deltas decode
		// as follows. Ids 50, +1, +2 give 50, 51, 53. Latitudes give 52.1, 52.1005, 52.0995.
		// Longitudes give 8.15, 8.15, 8.1503. In keysVals, 0 ends each node's tags. Way refs 53,
		// -3, +1 give 53, 50, 51. Relation members 7, +44 give way 7 and node 51, both with the
		// empty role at string index 0.
		Osmformat.PrimitiveBlock block = Osmformat.PrimitiveBlock.newBuilder()
				.setStringtable(Osmformat.StringTable.newBuilder().addS(ByteString.EMPTY).addS(utf8("highway"))
						.addS(utf8("primary")).addS(utf8("name")).addS(utf8("A")))
				.addPrimitivegroup(Osmformat.PrimitiveGroup.newBuilder().setDense(Osmformat.DenseNodes.newBuilder()
						.addAllId(Arrays.asList(50L, 1L, 2L)).addAllLat(Arrays.asList(521000000L, 5000L, -10000L))
						.addAllLon(Arrays.asList(81500000L, 0L, 3000L)).addAllKeysVals(Arrays.asList(3, 4, 0, 0, 1, 2, 0))))
				.addPrimitivegroup(Osmformat.PrimitiveGroup.newBuilder()
						.addWays(Osmformat.Way.newBuilder().setId(7).addAllRefs(Arrays.asList(53L, -3L, 1L))))
				.addPrimitivegroup(Osmformat.PrimitiveGroup.newBuilder().addRelations(Osmformat.Relation.newBuilder().setId(9)
						.addAllMemids(Arrays.asList(7L, 44L)).addAllRolesSid(Arrays.asList(0, 0))
						.addTypes(Osmformat.Relation.MemberType.WAY).addTypes(Osmformat.Relation.MemberType.NODE)))
				.build();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BlockOutputStream out = new BlockOutputStream(bytes);
		// A header block must come before the data block.
		out.write(FileBlock.newInstance("OSMHeader", Osmformat.HeaderBlock.newBuilder().build().toByteString(), null));
		out.write(FileBlock.newInstance("OSMData", block.toByteString(), null));
		out.close();
		OsmParser parser = new OsmParser(callback, 7);
		parser.parsePbf(new ByteArrayInputStream(bytes.toByteArray()));

		assertEquals("node 50 52.1000000 8.1500000 {name=A}\nnode 51 52.1005000 8.1500000 {}\n"
				+ "node 53 52.0995000 8.1503000 {highway=primary}\nway 7 {} [53, 50, 51]\nrelation 9 {} [WAY 7 , NODE 51 ]\n",
				describe(parser));
	}

	/** Nodes, ways (with their resolved nodes) and relations (with their resolved members), sorted by id. */
	private static String describe(OsmParser parser) {
		// TreeMaps keep nodes, ways and relations sorted by id, so two parses can be compared as
		// strings.
		Map<Long, String> nodes = new TreeMap<Long, String>(), ways = new TreeMap<Long, String>();
		Map<Long, String> relations = new TreeMap<Long, String>();
		for (RoutableOverpassPoint n : parser.getNodeList()) {
			// Locale.ROOT keeps the decimal point fixed, and seven decimals show PBF coordinate
			// steps.
			nodes.put(n.getId(), String.format(Locale.ROOT, "node %d %.7f %.7f %s\n", n.getId(), n.getLocation().getLatitude(),
					n.getLocation().getLongitude(), new TreeMap<String, String>(n.getAttributes())));
		}
		for (Way w : parser.getWays()) {
			List<Long> order = new ArrayList<Long>();
			// Lists the node objects the way resolved, in way order.
			for (RoutableOverpassPoint n : w.nodes) {
				order.add(n.getId());
			}
			ways.put(w.getId(), "way " + w.getId() + " " + new TreeMap<String, String>(w.getAttributes()) + " " + order + "\n");
		}
		for (Relation r : parser.getRelations()) {
			StringBuilder members = new StringBuilder();
			for (Member m : r.members) {
				// Member type, target id and role. An empty role leaves the trailing space seen as
				// "WAY 7 ," in the expected strings.
				members.append(members.length() == 0 ? "" : ", ").append(m.type.toUpperCase()).append(' ')
						.append(m.ref.getId()).append(' ').append(m.role);
			}
			relations.put(r.getId(), "relation " + r.getId() + " " + new TreeMap<String, String>(r.getAttributes()) + " ["
					+ members + "]\n");
		}
		// All nodes, then all ways, then all relations.
		return String.join("", nodes.values()) + String.join("", ways.values()) + String.join("", relations.values());
	}

	private static ByteString utf8(String s) {
		return ByteString.copyFromUtf8(s);
	}
}
