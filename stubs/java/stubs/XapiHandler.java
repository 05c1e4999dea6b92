package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the XAPI interface of an Overpass server (http://geodata.example/overpass/xapi?...),
 * used by XAPIRetrieverRunner. Answers GET ...?{node|way|*}[bbox=west,south,east,north][key=v1|v2]...
 * from OsmArea with OSM XML 0.6, nodes before ways:
 * node: the nodes in the box that match every predicate;
 * way: the ways that match every predicate and have a node in the box, with all their nodes;
 * *: both. Without bbox the whole area counts.
 */
public class XapiHandler implements HttpHandler {

	public static final String PATH = "/overpass/xapi";

	private static final Pattern PREDICATE = Pattern.compile("\\[([^=\\]]+)=([^\\]]*)\\]");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = request(exchange);
		String type = query == null ? "" : query.contains("[") ? query.substring(0, query.indexOf('[')) : query;
		// Only node, way and * requests are served, and * returns no relations, whereas XAPI also
		// takes relation requests and its * includes relations.
		if (!type.equals("node") && !type.equals("way") && !type.equals("*")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		double[] box = null;
		Map<String, Set<String>> predicates = new LinkedHashMap<String, Set<String>>();
		Matcher m = PREDICATE.matcher(query);
		while (m.find()) {
			if (m.group(1).equals("bbox")) {
				String[] s = m.group(2).split(",");
				box = new double[] { Double.parseDouble(s[0]), Double.parseDouble(s[1]), Double.parseDouble(s[2]),
						Double.parseDouble(s[3]) };
			} else {
				predicates.put(m.group(1), new HashSet<String>(Arrays.asList(m.group(2).split("\\|"))));
			}
		}

		OsmArea area = OsmArea.get();
		Set<Long> nodeIds = new HashSet<Long>();
		List<OsmArea.Way> ways = new ArrayList<OsmArea.Way>();
		if (!type.equals("way")) {
			for (OsmArea.Node n : area.nodes.values()) {
				if (inBox(n, box) && matches(n, predicates)) {
					nodeIds.add(n.id);
				}
			}
		}
		if (!type.equals("node")) {
			for (OsmArea.Way w : area.ways.values()) {
				boolean hasNodeInBox = false;
				for (long ref : w.refs) {
					hasNodeInBox |= area.nodes.containsKey(ref) && inBox(area.nodes.get(ref), box);
				}
				if (hasNodeInBox && matches(w, predicates)) {
					ways.add(w);
					nodeIds.addAll(w.refs);
				}
			}
		}
		List<OsmArea.Node> nodes = new ArrayList<OsmArea.Node>();
		for (OsmArea.Node n : area.nodes.values()) {
			if (nodeIds.contains(n.id)) {
				nodes.add(n);
			}
		}

		byte[] body = OsmArea.toXml(nodes, ways).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The XAPI request, {node|way|*}[...]...
	 */
	protected String request(HttpExchange exchange) {
		return exchange.getRequestURI().getQuery();
	}

	private static boolean inBox(OsmArea.Node n, double[] box) {
		return box == null || n.inBox(box[1], box[0], box[3], box[2]);
	}

	private static boolean matches(OsmArea.Element e, Map<String, Set<String>> predicates) {
		for (Map.Entry<String, Set<String>> p : predicates.entrySet()) {
			// A value of * is compared literally here, so [key=*] matches only the value "*",
			// while in XAPI it matches any element that has the key.
			if (!p.getValue().contains(e.tags.get(p.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
