/*
 * Every node gets changeset 0 and uid 0, whatever the element holds, while an Overpass answer with
 * out meta carries each element's own changeset and uid.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.protobuf.ByteString;

import crosby.binary.Osmformat;
import crosby.binary.file.BlockOutputStream;
import crosby.binary.file.FileBlock;

/**
 * Stand-in part of the Overpass server: writes OSM elements of OsmArea as an OSM PBF stream (an
 * OSMHeader blob, then one zlib OSMData blob per block) with osmpbf's own protobuf classes. Node ids
 * and coordinates, way refs and relation member ids are delta coded, as the format asks.
 */
public final class OsmPbf {

	private static final int GRANULARITY = 100;
	private final BlockOutputStream out;

	public OsmPbf(OutputStream os) throws IOException {
		out = new BlockOutputStream(os);
		Osmformat.HeaderBlock header = Osmformat.HeaderBlock.newBuilder().addRequiredFeatures("OsmSchema-V0.6")
				.addRequiredFeatures("DenseNodes").setWritingprogram("stubs").build();
		out.write(FileBlock.newInstance("OSMHeader", header.toByteString(), null));
	}

	/**
	 * Writes one OSMData block. Consecutive elements of one kind share a primitive group (nodes as
	 * dense nodes), with tags, version, timestamp and user.
	 */
	public void block(Collection<? extends OsmArea.Element> elements) throws IOException {
		Map<String, Integer> strings = new LinkedHashMap<String, Integer>();
		strings.put("", 0);
		Osmformat.PrimitiveBlock.Builder block = Osmformat.PrimitiveBlock.newBuilder().setGranularity(GRANULARITY);
		List<OsmArea.Element> run = new ArrayList<OsmArea.Element>();
		for (OsmArea.Element e : elements) {
			if (!run.isEmpty() && run.get(0).getClass() != e.getClass()) {
				block.addPrimitivegroup(group(run, strings));
				run.clear();
			}
			run.add(e);
		}
		if (!run.isEmpty()) {
			block.addPrimitivegroup(group(run, strings));
		}
		Osmformat.StringTable.Builder table = Osmformat.StringTable.newBuilder();
		for (String s : strings.keySet()) {
			table.addS(ByteString.copyFromUtf8(s));
		}
		block.setStringtable(table);
		out.write(FileBlock.newInstance("OSMData", block.build().toByteString(), null));
	}

	public void close() throws IOException {
		out.close();
	}

	private static Osmformat.PrimitiveGroup group(List<OsmArea.Element> run, Map<String, Integer> strings) {
		Osmformat.PrimitiveGroup.Builder group = Osmformat.PrimitiveGroup.newBuilder();
		if (run.get(0) instanceof OsmArea.Node) {
			Osmformat.DenseNodes.Builder dense = Osmformat.DenseNodes.newBuilder();
			Osmformat.DenseInfo.Builder info = Osmformat.DenseInfo.newBuilder();
			long id = 0, lat = 0, lon = 0, time = 0, user = 0;
			for (OsmArea.Element e : run) {
				OsmArea.Node n = (OsmArea.Node) e;
				long nlat = Math.round(n.lat * 1e9 / GRANULARITY), nlon = Math.round(n.lon * 1e9 / GRANULARITY);
				dense.addId(n.id - id).addLat(nlat - lat).addLon(nlon - lon);
				id = n.id;
				lat = nlat;
				lon = nlon;
				for (Map.Entry<String, String> t : n.tags.entrySet()) {
					dense.addKeysVals(sid(strings, t.getKey())).addKeysVals(sid(strings, t.getValue()));
				}
				dense.addKeysVals(0);
				long ntime = seconds(n), nuser = sid(strings, n.user);
				info.addVersion(n.version).addTimestamp(ntime - time).addChangeset(0).addUid(0)
						.addUserSid((int) (nuser - user));
				time = ntime;
				user = nuser;
			}
			dense.setDenseinfo(info);
			group.setDense(dense);
		} else if (run.get(0) instanceof OsmArea.Way) {
			for (OsmArea.Element e : run) {
				OsmArea.Way w = (OsmArea.Way) e;
				Osmformat.Way.Builder way = Osmformat.Way.newBuilder().setId(w.id);
				long ref = 0;
				for (long r : w.refs) {
					way.addRefs(r - ref);
					ref = r;
				}
				for (Map.Entry<String, String> t : w.tags.entrySet()) {
					way.addKeys(sid(strings, t.getKey())).addVals(sid(strings, t.getValue()));
				}
				way.setInfo(info(w, strings));
				group.addWays(way);
			}
		} else {
			for (OsmArea.Element e : run) {
				OsmArea.Relation r = (OsmArea.Relation) e;
				Osmformat.Relation.Builder rel = Osmformat.Relation.newBuilder().setId(r.id);
				long ref = 0;
				for (OsmArea.Member m : r.members) {
					rel.addMemids(m.ref - ref).addRolesSid(sid(strings, m.role))
							.addTypes(Osmformat.Relation.MemberType.valueOf(m.type.toUpperCase()));
					ref = m.ref;
				}
				for (Map.Entry<String, String> t : r.tags.entrySet()) {
					rel.addKeys(sid(strings, t.getKey())).addVals(sid(strings, t.getValue()));
				}
				rel.setInfo(info(r, strings));
				group.addRelations(rel);
			}
		}
		return group.build();
	}

	private static Osmformat.Info info(OsmArea.Element e, Map<String, Integer> strings) {
		// Ways and relations get only version, timestamp and user here, with no changeset or uid
		// at all, unlike out meta on a real Overpass server.
		return Osmformat.Info.newBuilder().setVersion(e.version).setTimestamp(seconds(e))
				.setUserSid(sid(strings, e.user)).build();
	}

	/** timestamp in units of the default date granularity (1000 ms) */
	private static long seconds(OsmArea.Element e) {
		return e.timestamp == null ? 0 : Instant.parse(e.timestamp).getEpochSecond();
	}

	private static int sid(Map<String, Integer> strings, String s) {
		if (s == null) {
			s = "";
		}
		Integer id = strings.get(s);
		if (id == null) {
			id = strings.size();
			strings.put(s, id);
		}
		return id;
	}
}
