package de.rallenia.androidutils.map.renderer.Types;

import android.location.Location;

import de.rallenia.androidutils.adt.OSMLineString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Road {

    private RoadType type;

    private List<Location> points;

    private void construct(RoadType type, List<Location> points){
        this.type = type;
        this.points = Collections.unmodifiableList(points);
    }

    /**
     * Convenience constructor.
     *
     * @param type type of the new road
     * @param points points describing the shape of the road
     */
    public Road(RoadType type, Location... points){
        ArrayList<Location> p = new ArrayList<Location>();
        Collections.addAll(p, points);
        construct(type, p);
    }

    /**
     * Points are copied, so later changes to the caller's array or iterable do not affect this
     * road.
     */
    public Road(RoadType type, Iterable<? extends Location> points) {
        ArrayList<Location> p = new ArrayList<Location>();
        for (Location point : points) {
            p.add(point);
        }
        construct(type, p);
    }

    /**
     * The highway tag is matched to a RoadType name ignoring case. A missing tag, or one that
     * matches no name, falls back to PRIMARY, so such roads are drawn in the widest class.
     */
    public Road(OSMLineString line){
        String highway = line.getAttributes().get("highway");
        RoadType type = RoadType.PRIMARY;
        if (highway != null){
            try {
                type = RoadType.valueOf(highway.toUpperCase(Locale.ENGLISH));
            } catch (Exception e){
                type = RoadType.PRIMARY;
            }
        }
        construct(type, line.getElements());
    }

    public List<Location> getPoints() {
        return points;
    }

    public RoadType getRoadType(){
        return type;
    }

}
