/*
 * Only the four statement shapes in the patterns below are understood, and anything else is
 * refused with a 400, whereas a real Overpass server accepts the whole Overpass QL, such as
 * regular-expression filters, other recursions and other output modes.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the Overpass server with PBF output
 * (http://overpass-server.example/overpass/interpreter_pbf?data=QUERY). Evaluates the Overpass QL
 * statements that InternalRequest builds on the area of OsmArea:
 * node(south,west,north,east)[filters] -> .set; way(bn.set)[filters] -> .set;
 * node(w.set)[filters] -> .set; .set out meta qt [limit];
 * and answers the output statements' elements as OSM PBF (OsmPbf). Other statements get 400.
 */
public class OverpassHandler implements HttpHandler {

	private static final Pattern BBOX = Pattern
			.compile("node\\(([-+0-9.E]+),([-+0-9.E]+),([-+0-9.E]+),([-+0-9.E]+)\\)(.*) -> \\.(\\w+)");
	private static final Pattern RECURSE = Pattern.compile("(way\\(bn|node\\(w)\\.(\\w+)\\)(.*) -> \\.(\\w+)");
	private static final Pattern OUT = Pattern.compile("\\.(\\w+) out meta qt(?: (\\d+))?");
	private static final Pattern FILTER = Pattern.compile("\\[\"?([^\"=\\]]+)\"?(?:=\"?([^\"\\]]*)\"?)?\\]");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		byte[] body;
		int status = 200;
		try {
			if (query == null || !query.startsWith("data=")) {
				throw new IllegalArgumentException("no data= parameter");
			}
			body = evaluate(query.substring("data=".length()));
		} catch (IllegalArgumentException e) {
			status = 400;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/x-protobuf" : "text/plain");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static byte[] evaluate(String query) throws IOException {
		OsmArea area = OsmArea.get();
		Map<String, Collection<OsmArea.Element>> sets = new HashMap<String, Collection<OsmArea.Element>>();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		OsmPbf pbf = new OsmPbf(answer);
		// Statements are cut at every semicolon, even one inside a quoted tag value, which a real
		// Overpass parser would keep as part of the value.
		for (String statement : query.split(";")) {
			statement = statement.trim();
			Matcher m;
			Set<OsmArea.Element> result = new LinkedHashSet<OsmArea.Element>();
			if (statement.isEmpty()) {
				continue;
			} else if ((m = BBOX.matcher(statement)).matches()) {
				double south = Double.parseDouble(m.group(1)), west = Double.parseDouble(m.group(2));
				double north = Double.parseDouble(m.group(3)), east = Double.parseDouble(m.group(4));
				for (OsmArea.Node n : area.nodes.values()) {
					if (n.inBox(south, west, north, east) && matches(n, m.group(5))) {
						result.add(n);
					}
				}
				sets.put(m.group(6), result);
			} else if ((m = RECURSE.matcher(statement)).matches()) {
				Collection<OsmArea.Element> input = set(sets, m.group(2));
				if (m.group(1).startsWith("way")) {
					// ways with at least one node in the input set
					for (OsmArea.Way w : area.ways.values()) {
						for (long ref : w.refs) {
							if (input.contains(area.nodes.get(ref)) && matches(w, m.group(3))) {
								result.add(w);
								break;
							}
						}
					}
				} else {
					// the nodes of the ways in the input set
					for (OsmArea.Element e : input) {
						if (e instanceof OsmArea.Way) {
							for (long ref : ((OsmArea.Way) e).refs) {
								OsmArea.Node n = area.nodes.get(ref);
								if (n != null && matches(n, m.group(3))) {
									result.add(n);
								}
							}
						}
					}
				}
				sets.put(m.group(4), result);
			} else if ((m = OUT.matcher(statement)).matches()) {
				// The qt mode of a real Overpass server sorts the output by quadtile, but here the
				// elements keep the order in which they were collected.
				List<OsmArea.Element> out = new ArrayList<OsmArea.Element>(set(sets, m.group(1)));
				if (m.group(2) != null && out.size() > Integer.parseInt(m.group(2))) {
					out = out.subList(0, Integer.parseInt(m.group(2)));
				}
				pbf.block(out);
			} else {
				throw new IllegalArgumentException("statement not supported by the stand-in: " + statement);
			}
		}
		pbf.close();
		return answer.toByteArray();
	}

	private static Collection<OsmArea.Element> set(Map<String, Collection<OsmArea.Element>> sets, String name) {
		Collection<OsmArea.Element> set = sets.get(name);
		if (set == null) {
			throw new IllegalArgumentException("unknown set ." + name);
		}
		return set;
	}

	/** Tag filters such as ["k"="v"] or ["k"], all of which must hold. */
	private static boolean matches(OsmArea.Element e, String filters) {
		Matcher f = FILTER.matcher(filters);
		int end = 0;
		while (f.find()) {
			if (f.start() != end) {
				throw new IllegalArgumentException("filter not supported by the stand-in: " + filters);
			}
			end = f.end();
			String value = e.tags.get(f.group(1));
			if (value == null || (f.group(2) != null && !f.group(2).equals(value))) {
				return false;
			}
		}
		if (end != filters.length()) {
			throw new IllegalArgumentException("filter not supported by the stand-in: " + filters);
		}
		return true;
	}
}
