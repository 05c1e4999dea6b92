/*
 * Holds an area type with an ordered list of locations. Points are exposed only through an
 * unmodifiable list. The first two constructors copy the given points into a fresh list. The
 * map-line constructor wraps line.getElements() without copying it, so any later change to that
 * list shows through getPoints.
 */
package de.rallenia.androidutils.map.renderer.Types;

import android.location.Location;

import de.rallenia.androidutils.adt.OSMLineString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Area {

    private AreaType type;

    private List<Location> points;

    private void construct(AreaType type, List<Location> points) {
        this.type = type;
        this.points = Collections.unmodifiableList(points);
    }

    public Area(AreaType type, Location...points) {
        ArrayList<Location> p = new ArrayList<Location>();
        Collections.addAll(p, points);
        construct(type, p);
    }

    public Area(AreaType type, Iterable<? extends Location> points) {
        ArrayList<Location> p = new ArrayList<Location>();
        for (Location point : points) {
            p.add(point);
        }
        construct(type, p);
    }

    /**
     * Throws IllegalArgumentException when none of the three tags is present. AreaType.fromValue
     * can also throw this for a tag it cannot map.
     */
    public Area(OSMLineString line) throws IllegalArgumentException {
        // The area type is taken from the first present tag of leisure, landuse and natural
        String tag = line.getAttributes().get("leisure");
        if (tag == null) {
            tag = line.getAttributes().get("landuse");
            if (tag == null) {
                tag = line.getAttributes().get("natural");
                if (tag == null) {
                    throw new IllegalArgumentException();
                }
            }
        }
        // For example, a line tagged leisure=park and landuse=grass becomes PARK, because leisure
        // is checked first.
        construct(AreaType.fromValue(tag), line.getElements());
    }

    public List<Location> getPoints() {
        return points;
    }

    public AreaType getAreaType() {
        return type;
    }
}
