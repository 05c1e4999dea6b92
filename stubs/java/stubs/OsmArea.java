package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the OpenStreetMap database behind the outside servers (Overpass, XAPI, WFS, MapQuest
 * XAPI): the made-up area of stubs/area.osm (OSM XML 0.6), loaded once, in file order.
 */
public final class OsmArea {

	public static final String FILE = "stubs/area.osm";

	public static class Element {
		public long id;
		public Map<String, String> tags = new LinkedHashMap<String, String>();
		public int version;
		public String timestamp;
		public String user;
	}

	public static class Node extends Element {
		public double lat, lon;

		public boolean inBox(double south, double west, double north, double east) {
			return lat >= south && lat <= north && lon >= west && lon <= east;
		}
	}

	public static class Way extends Element {
		/** node ids in order; a closed way repeats its first node at the end */
		public List<Long> refs = new ArrayList<Long>();
	}

	public static class Member {
		public String type, role;
		public long ref;
	}

	public static class Relation extends Element {
		public List<Member> members = new ArrayList<Member>();
	}

	public final Map<Long, Node> nodes = new LinkedHashMap<Long, Node>();
	public final Map<Long, Way> ways = new LinkedHashMap<Long, Way>();
	public final Map<Long, Relation> relations = new LinkedHashMap<Long, Relation>();

	private static OsmArea area;

	/** The area of stubs/area.osm, read on first use (the working folder is the project's root). */
	public static synchronized OsmArea get() {
		if (area == null) {
			area = new OsmArea();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new File(FILE), area.new Loader());
			} catch (Exception e) {
				area = null;
				throw new IllegalStateException("cannot read " + FILE, e);
			}
		}
		return area;
	}

	private class Loader extends DefaultHandler {
		private Element current;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes a) {
			if (qName.equals("node")) {
				Node n = new Node();
				n.lat = Double.parseDouble(a.getValue("lat"));
				n.lon = Double.parseDouble(a.getValue("lon"));
				nodes.put(meta(n, a), n);
			} else if (qName.equals("way")) {
				Way w = new Way();
				ways.put(meta(w, a), w);
			} else if (qName.equals("relation")) {
				Relation r = new Relation();
				relations.put(meta(r, a), r);
			} else if (qName.equals("nd")) {
				((Way) current).refs.add(Long.parseLong(a.getValue("ref")));
			} else if (qName.equals("member")) {
				Member m = new Member();
				m.type = a.getValue("type");
				m.ref = Long.parseLong(a.getValue("ref"));
				m.role = a.getValue("role") == null ? "" : a.getValue("role");
				((Relation) current).members.add(m);
			} else if (qName.equals("tag")) {
				// Tags go to the element opened last, so in the file they must follow their node,
				// way or relation.
				current.tags.put(a.getValue("k"), a.getValue("v"));
			}
		}

		private long meta(Element e, Attributes a) {
			e.id = Long.parseLong(a.getValue("id"));
			// A missing version is taken as 1.
			e.version = a.getValue("version") == null ? 1 : Integer.parseInt(a.getValue("version"));
			e.timestamp = a.getValue("timestamp");
			e.user = a.getValue("user");
			current = e;
			return e.id;
		}
	}

	/** OSM XML 0.6 of the given nodes and ways (with version, timestamp and user), for the XML servers. */
	public static String toXml(Collection<Node> nodes, Collection<Way> ways) {
		// Only the nodes and ways passed in are written; relations are never output.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\" generator=\"stubs\">\n");
		for (Node n : nodes) {
			sb.append("  <node id=\"").append(n.id).append("\" lat=\"").append(n.lat).append("\" lon=\"").append(n.lon)
					.append('"');
			appendMeta(sb, n);
			appendTags(sb, n, "node");
		}
		for (Way w : ways) {
			sb.append("  <way id=\"").append(w.id).append('"');
			appendMeta(sb, w);
			sb.append(">\n");
			for (long ref : w.refs) {
				sb.append("    <nd ref=\"").append(ref).append("\"/>\n");
			}
			appendTags(sb, w, null);
			sb.append("  </way>\n");
		}
		return sb.append("</osm>\n").toString();
	}

	private static void appendMeta(StringBuilder sb, Element e) {
		sb.append(" version=\"").append(e.version).append('"');
		if (e.timestamp != null) {
			sb.append(" timestamp=\"").append(escape(e.timestamp)).append('"');
		}
		if (e.user != null) {
			sb.append(" user=\"").append(escape(e.user)).append('"');
		}
	}

	/** Writes the tags; for a node (closeAs "node") also closes the element. */
	private static void appendTags(StringBuilder sb, Element e, String closeAs) {
		if (closeAs != null) {
			if (e.tags.isEmpty()) {
				sb.append("/>\n");
				return;
			}
			sb.append(">\n");
		}
		for (Map.Entry<String, String> t : e.tags.entrySet()) {
			sb.append("    <tag k=\"").append(escape(t.getKey())).append("\" v=\"").append(escape(t.getValue()))
					.append("\"/>\n");
		}
		if (closeAs != null) {
			sb.append("  </").append(closeAs).append(">\n");
		}
	}

	private static String escape(String s) {
		// Only &, < and the double quote are escaped; every value here is written inside a
		// double-quoted attribute.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
