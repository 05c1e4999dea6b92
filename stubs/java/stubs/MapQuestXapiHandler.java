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
 * Stand-in for MapQuest's open XAPI (http://open.mapquestapi.com/xapi/api/0.6/, no longer served),
 * used by MapDatabaseXAPIInitializer. Answers GET .../{node|way|map}[key=v1|v2][bbox=left,bottom,right,top]
 * from OsmArea with OSM XML 0.6:
 * node: the nodes in the box that match the predicates;
 * way: the ways that match the predicates and have a node in the box, with all their nodes;
 * map: the nodes in the box, the ways with a node in the box and all their nodes.
 * Without bbox the whole area counts. [ ] and | may come raw or percent-encoded.
 */
public class MapQuestXapiHandler implements HttpHandler {

	public static final String PATH = "/xapi/api/0.6/";

	private static final Pattern PREDICATE = Pattern.compile("\\[([^=\\]]+)=([^\\]]*)\\]");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestURI().getPath().substring(PATH.length());
		String type = request.contains("[") ? request.substring(0, request.indexOf('[')) : request;
		if (!type.equals("node") && !type.equals("way") && !type.equals("map")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		double[] box = null;
		Map<String, Set<String>> predicates = new LinkedHashMap<String, Set<String>>();
		Matcher m = PREDICATE.matcher(request);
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
		List<OsmArea.Node> nodes = new ArrayList<OsmArea.Node>();
		List<OsmArea.Way> ways = new ArrayList<OsmArea.Way>();
		if (type.equals("node") || type.equals("map")) {
			for (OsmArea.Node n : area.nodes.values()) {
				if (inBox(n, box) && (type.equals("map") || matches(n, predicates))) {
					nodes.add(n);
				}
			}
		}
		if (type.equals("way") || type.equals("map")) {
			Set<Long> refs = new HashSet<Long>();
			for (OsmArea.Way w : area.ways.values()) {
				boolean hasNodeInBox = false;
				for (long ref : w.refs) {
					hasNodeInBox |= area.nodes.containsKey(ref) && inBox(area.nodes.get(ref), box);
				}
				if (hasNodeInBox && (type.equals("map") || matches(w, predicates))) {
					ways.add(w);
					refs.addAll(w.refs);
				}
			}
			for (OsmArea.Node n : area.nodes.values()) {
				if (refs.contains(n.id) && !nodes.contains(n)) {
					nodes.add(n);
				}
			}
		}

		byte[] body = OsmArea.toXml(nodes, ways).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static boolean inBox(OsmArea.Node n, double[] box) {
		return box == null || n.inBox(box[1], box[0], box[3], box[2]);
	}

	private static boolean matches(OsmArea.Element e, Map<String, Set<String>> predicates) {
		for (Map.Entry<String, Set<String>> p : predicates.entrySet()) {
			if (!p.getValue().contains(e.tags.get(p.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
