/*
 * Tests of the query builder's text output. Set names are generated, so the expectations either
 * splice in getInternalName() or, for the printed sample query, use regex back-references.
 * assertSetsDefinedBeforeUse checks that every statement reads only sets defined earlier.
 */
package de.rallenia.androidutils.adt.overpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverpassQueryBuilderTest {

	/**
	 * Group 1 is the arrow that marks a definition; without it the match is a read. For example,
	 * in "node(1) -> .a;.a out;" the first match defines a and the second reads it.
	 */
	private static final Pattern SET = Pattern.compile("(-> )?\\.([a-z]+)");

	/** Every set is defined once, before any statement that reads it. */
	private static void assertSetsDefinedBeforeUse(String query) {
		Set<String> defined = new HashSet<String>();
		Matcher m = SET.matcher(query);
		// Matches are seen in text order, so a read before its definition and a second definition
		// of one name both fail.
		while (m.find()) {
			if (m.group(1) != null)
				assertTrue("set " + m.group(2) + " defined twice", defined.add(m.group(2)));
			else
				assertTrue(m.group(2) + " used before it is defined", defined.contains(m.group(2)));
		}
	}

	@Test
	public void testQueryPrintsCompleteQuery() {
		// The sample's main prints the query to System.out. The stream is swapped for a buffer and
		// restored in finally, so a failure does not leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			OverpassTestQuery.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String query = buffer.toString().trim();
		// Each captured set name must be reused by the next statement: a node by id, nodes within
		// 1000.0 of it, ways backward from those nodes, and the nodes of those ways. Output then
		// comes for the nodes and the ways.
		assertTrue(query, query.matches("node\\(679316244\\) -> \\.(\\w+);"
				+ "node\\(around\\.\\1:1000\\.0\\) -> \\.(\\w+);"
				+ "way\\(bn\\.\\2\\) -> \\.(\\w+);"
				+ "node\\(w\\.\\3\\) -> \\.(\\w+);"
				+ "\\.\\4 out meta qt;\\.\\3 out meta qt;"));
		assertSetsDefinedBeforeUse(query);
	}

	@Test
	public void bboxPutsLowerCornerFirstWhicheverCornersAreGiven() {
		OverpassQueryBuilder builder = new OverpassQueryBuilder();
		OverpassFilter filter = new OverpassFilter();
		filter.addKeyValueFilter("amenity", "cafe");
		// The corners are (53.2, 8.1) and (53.1, 8.3). The expected box takes the smaller latitude
		// 53.1 and the smaller longitude 8.1 first, then 53.2 and 8.3.
		OverpassNode nodes = builder.queryNode(location(53.2, 8.1), location(53.1, 8.3), filter);
		assertEquals("node(53.1,8.1,53.2,8.3)[\"amenity\"=\"cafe\"] -> ." + nodes.getInternalName() + ";",
				builder.buildQuery());
	}

	@Test
	public void recursionForwardAndBackward() {
		OverpassQueryBuilder builder = new OverpassQueryBuilder();
		OverpassWay way = builder.queryWay(7);
		OverpassNode forward = builder.queryNode(way);
		// A forward query from a way reads w., a backward one bw.; statements appear in the order
		// of the calls.
		OverpassRelation backward = builder.queryRelation(way, true);
		assertEquals("way(7) -> ." + way.getInternalName() + ";"
				+ "node(w." + way.getInternalName() + ") -> ." + forward.getInternalName() + ";"
				+ "relation(bw." + way.getInternalName() + ") -> ." + backward.getInternalName() + ";",
				builder.buildQuery());
	}

	@Test
	public void outputLimitOnlyWhenPositive() {
		OverpassQueryBuilder builder = new OverpassQueryBuilder();
		OverpassNode node = builder.queryNode(1);
		// Per the expected text, the flag adds qt and the limit 25 is printed, while a limit of 0
		// and a false flag add nothing.
		builder.createOutput(node, OverpassOutput.OutputAttribute.skel, true, 25);
		builder.createOutput(node, OverpassOutput.OutputAttribute.body, false, 0);
		String name = node.getInternalName();
		assertTrue(builder.buildQuery().endsWith("." + name + " out skel qt 25;." + name + " out body;"));
	}

	@Test
	public void unionNamesItsInputsInOrderAndComesAfterThem() {
		OverpassQueryBuilder builder = new OverpassQueryBuilder();
		OverpassNode a = builder.queryNode(1);
		OverpassNode b = builder.queryNode(2);
		// The union lists its inputs in argument order, and its own statement comes after theirs;
		// the one-argument createOutput prints a bare out.
		OverpassNode union = builder.union(a, b);
		builder.createOutput(union);
		String query = builder.buildQuery();
		assertTrue(query, query.endsWith("(." + a.getInternalName() + ";." + b.getInternalName() + ";) -> ."
				+ union.getInternalName() + ";." + union.getInternalName() + " out;"));
		assertSetsDefinedBeforeUse(query);
	}

	/**
	 * Builds a Location with only latitude and longitude set.
	 */
	private static Location location(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}
}
