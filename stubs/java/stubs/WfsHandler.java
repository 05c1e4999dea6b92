package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for a GeoServer WFS 1.1.0 over osm2pgsql tables (POST http://wfs.example:4711/geoserver/wfs),
 * used by WFSRetrieverRunner. Evaluates each wfs:Query of the GetFeature on OsmArea, layers mapped
 * plainly: planet_osm_point = nodes with tags, planet_osm_line and planet_osm_road = highway ways,
 * planet_osm_polygon = closed non-highway ways. Filters: BBOX (the envelope as written, lowerCorner
 * and upperCorner "lon lat", overlapping the feature's extent), DWithin (metres from a gml:pos),
 * PropertyIsEqualTo (a tag or osm_id), And, Or; an empty Filter matches all. maxFeatures caps the
 * whole answer. Answers a GML3 FeatureCollection: topp:osm_id, the tags as elements, and the
 * geometry as gml:pos or gml:posList, "lon lat".
 */
public class WfsHandler implements HttpHandler {

	public static final String PATH = "/geoserver/wfs";

	private static final double EARTH_RADIUS = 6371000;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Document request;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		// The root element's name is not checked, and its service, version and outputFormat
		// attributes are ignored, whereas a WFS server dispatches on them and rejects what it does
		// not support.
		Element getFeature = request.getDocumentElement();
		long maxFeatures = getFeature.hasAttribute("maxFeatures") ? Long.parseLong(getFeature.getAttribute("maxFeatures"))
				: Long.MAX_VALUE;

		StringBuilder members = new StringBuilder();
		long count = 0;
		OsmArea area = OsmArea.get();
		for (Element query : children(getFeature)) {
			String layer = query.getAttribute("typeName");
			// Only the Query's first child element is read, as the filter, and wfs:PropertyName
			// selections are not applied, so every tag is returned, unlike a WFS server, which
			// returns only the named properties.
			Element filter = children(query).isEmpty() ? null : children(query).get(0);
			// An unknown typeName gives an empty list and so no features, where GeoServer answers
			// an exception report for a feature type it does not know.
			for (OsmArea.Element e : layer(area, layer)) {
				if (count < maxFeatures && (filter == null || children(filter).isEmpty()
						|| matches(children(filter).get(0), e, coordinates(area, e)))) {
					count++;
					appendFeature(members, layer, e, coordinates(area, e));
				}
			}
		}

		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wfs:FeatureCollection numberOfFeatures=\"" + count
				+ "\" xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
				+ " xmlns:topp=\"http://www.openplans.org/topp\"><gml:featureMembers>" + members
				+ "</gml:featureMembers></wfs:FeatureCollection>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; subtype=gml/3.1.1");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static List<OsmArea.Element> layer(OsmArea area, String layer) {
		List<OsmArea.Element> retVal = new ArrayList<OsmArea.Element>();
		if (layer.equals("planet_osm_point")) {
			for (OsmArea.Node n : area.nodes.values()) {
				if (!n.tags.isEmpty()) {
					retVal.add(n);
				}
			}
		}
		for (OsmArea.Way w : area.ways.values()) {
			boolean highway = w.tags.containsKey("highway");
			boolean closed = w.refs.size() > 2 && w.refs.get(0).equals(w.refs.get(w.refs.size() - 1));
			if (((layer.equals("planet_osm_line") || layer.equals("planet_osm_road")) && highway)
					|| (layer.equals("planet_osm_polygon") && !highway && closed)) {
				retVal.add(w);
			}
		}
		return retVal;
	}

	/** {lon, lat} of the node, or of each node of the way */
	private static List<double[]> coordinates(OsmArea area, OsmArea.Element e) {
		List<double[]> retVal = new ArrayList<double[]>();
		if (e instanceof OsmArea.Node) {
			retVal.add(new double[] { ((OsmArea.Node) e).lon, ((OsmArea.Node) e).lat });
		} else {
			for (long ref : ((OsmArea.Way) e).refs) {
				retVal.add(new double[] { area.nodes.get(ref).lon, area.nodes.get(ref).lat });
			}
		}
		return retVal;
	}

	private static boolean matches(Element condition, OsmArea.Element e, List<double[]> geometry) {
		String name = condition.getLocalName();
		if (name.equals("And")) {
			for (Element c : children(condition)) {
				if (!matches(c, e, geometry)) {
					return false;
				}
			}
			return true;
		} else if (name.equals("Or")) {
			for (Element c : children(condition)) {
				if (matches(c, e, geometry)) {
					return true;
				}
			}
			return false;
		} else if (name.equals("PropertyIsEqualTo")) {
			String property = text(condition, "PropertyName");
			return text(condition, "Literal").equals(e.tags.get(property));
		} else if (name.equals("BBOX")) {
			// The envelope's srsName is never read, so the corners are always taken as lon lat,
			// whereas a WFS 1.1 server follows the given reference system and its axis order.
			String[] lower = text(condition, "lowerCorner").split(" ");
			String[] upper = text(condition, "upperCorner").split(" ");
			double minLon = Double.POSITIVE_INFINITY, minLat = minLon, maxLon = Double.NEGATIVE_INFINITY, maxLat = maxLon;
			for (double[] c : geometry) {
				minLon = Math.min(minLon, c[0]);
				maxLon = Math.max(maxLon, c[0]);
				minLat = Math.min(minLat, c[1]);
				maxLat = Math.max(maxLat, c[1]);
			}
			// an envelope whose lowerCorner lies above or east of its upperCorner is empty
			return Math.max(minLon, Double.parseDouble(lower[0])) <= Math.min(maxLon, Double.parseDouble(upper[0]))
					&& Math.max(minLat, Double.parseDouble(lower[1])) <= Math.min(maxLat, Double.parseDouble(upper[1]));
		} else if (name.equals("DWithin")) {
			String[] pos = text(condition, "pos").split(" ");
			return distance(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), geometry) <= Double
					.parseDouble(text(condition, "Distance"));
		}
		throw new IllegalArgumentException("filter " + name + " not supported");
	}

	/** metres from the centre to the nearest point of the geometry, on a plane tangent at the centre */
	private static double distance(double lon, double lat, List<double[]> geometry) {
		double metresPerDegree = Math.toRadians(EARTH_RADIUS);
		double best = Double.POSITIVE_INFINITY;
		double[] previous = null;
		for (double[] c : geometry) {
			double[] p = { (c[0] - lon) * metresPerDegree * Math.cos(Math.toRadians(lat)), (c[1] - lat) * metresPerDegree };
			double[] a = previous == null ? p : previous;
			double dx = p[0] - a[0], dy = p[1] - a[1];
			double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / (dx * dx + dy * dy)));
			best = Math.min(best, Math.hypot(a[0] + t * dx, a[1] + t * dy));
			previous = p;
		}
		return best;
	}

	private static void appendFeature(StringBuilder sb, String layer, OsmArea.Element e, List<double[]> geometry) {
		sb.append("<topp:").append(layer).append(" gml:id=\"").append(layer).append('.').append(e.id).append("\">");
		sb.append("<topp:osm_id>").append(e.id).append("</topp:osm_id>");
		for (Map.Entry<String, String> t : e.tags.entrySet()) {
			sb.append("<topp:").append(t.getKey()).append('>').append(t.getValue().replace("&", "&amp;").replace("<", "&lt;"))
					.append("</topp:").append(t.getKey()).append('>');
		}
		StringBuilder coordinates = new StringBuilder();
		for (double[] c : geometry) {
			coordinates.append(coordinates.length() == 0 ? "" : " ").append(c[0]).append(' ').append(c[1]);
		}
		sb.append("<topp:way>");
		if (e instanceof OsmArea.Node) {
			sb.append("<gml:Point><gml:pos>").append(coordinates).append("</gml:pos></gml:Point>");
		} else if (layer.equals("planet_osm_polygon")) {
			sb.append("<gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>").append(coordinates)
					.append("</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon>");
		} else {
			sb.append("<gml:LineString><gml:posList>").append(coordinates).append("</gml:posList></gml:LineString>");
		}
		sb.append("</topp:way></topp:").append(layer).append('>');
	}

	private static List<Element> children(Element parent) {
		List<Element> retVal = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				retVal.add((Element) n);
			}
		}
		return retVal;
	}

	private static String text(Element parent, String localName) {
		return parent.getElementsByTagNameNS("*", localName).item(0).getTextContent().trim();
	}
}
