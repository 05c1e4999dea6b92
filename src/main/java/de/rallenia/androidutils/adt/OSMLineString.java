/*
 * Line element whose locations are parsed once from the "posList" tag in the constructor; with no
 * attributes or no posList the list stays empty. The ref, name and highway tags are read lazily
 * and cached, and the locations can be projected to pixels, optionally keeping only those near a
 * point. Equality and hash code use only class and id.
 */
package de.rallenia.androidutils.adt;

import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.adt.types.LineType;
import de.rallenia.androidutils.geodata.visualizer.lines.HighwayStyle;
import de.rallenia.androidutils.map.view.surfaces.Projection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OSMLineString extends OSMData {

private LinkedList<Location> elements;
private String name = null;
private String highway = null;
private String ref = null;

public OSMLineString(long id, HashMap<String, String> attributes) {
    super(id, attributes);
    elements = new LinkedList<Location>();
    if (this.attributes == null || this.attributes.get("posList") == null)
	return;
    // Tokens alternate longitude, latitude: "8.1 50.2 8.3 50.4" gives (lon 8.1, lat 50.2) and (lon
    // 8.3, lat 50.4); an odd count or a non-numeric token throws.
    final String[] s = this.attributes.get("posList").split(" ");
    for (int i = 0; i < s.length; i += 2) {
	final Location l = new Location("osm");
	l.setLongitude(Double.valueOf(s[i]));
	l.setLatitude(Double.valueOf(s[i + 1]));
	elements.add(l);
    }
}

public String getRef() {
    if (ref == null)
	ref = this.attributes.get("ref");
    return ref;
}

public String getName() {
    // Unlike OSMData.getName this gives null for a missing name tag, which is not cached, so the
    // map is read again next time.
    if (name == null)
	name = this.attributes.get("name");
    return name;
}

public String getHighway() {
    if (highway == null)
	highway = this.attributes.get("highway");
    return highway;
}

public HighwayStyle getHighwayStyle() {
    final String highway = getHighway();
    // No highway tag gives UNKNOWN; otherwise the tag maps to a LineType and then to a style.
    return highway == null ? HighwayStyle.UNKNOWN : HighwayStyle.getHighwayStyle(LineType.getLineType(highway));
}

public LinkedList<Location> getElements() {
    return elements;
}

public List<Point> getElementsAsDisplayCoordinatesIfCloseToPoint(final Projection proj, final Point point, final int distance) {
    final List<Point> retVal = new LinkedList<Point>();
    for (final Location l : elements) {
	final Point p = new Point();
	proj.toPixels(l, p);
	// Inclusive, in truncated whole pixels: an offset of (3,4) is distance 5 and is kept when
	// distance is 5.
	if (distanceInScreenPix(point, p) <= distance)
	    retVal.add(p);
    }
    return retVal;
}

private int distanceInScreenPix(final Point a, final Point b) {
    return (int) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
}

public List<Point> getElementsAsDisplayCoordinates(final Projection proj) {
    final List<Point> retVal = new LinkedList<Point>();
    for (final Location l : elements) {
	final Point p = new Point();
	proj.toPixels(l, p);
	retVal.add(p);
    }
    return retVal;
}

public List<? extends OSMPoint> getElementsAsPoints() throws OSMNotImplementedException {
    throw new OSMNotImplementedException();
}

@Override
public String toString() {
    return "OSMLineString with " + elements.size() + " locations";
}

@Override
public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (int) (this.id ^ (this.id >>> 32));
    return result;
}

@Override
public boolean equals(final Object obj) {
    if (this == obj)
	return true;
    if (obj == null)
	return false;
    if (getClass() != obj.getClass())
	return false;
    final OSMLineString other = (OSMLineString) obj;
    if (this.id != other.id)
	return false;
    return true;
}
}
