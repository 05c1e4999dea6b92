package de.rallenia.androidutils.map.renderer.Types;

import android.location.Location;

import de.rallenia.androidutils.adt.OSMLineString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A building is an area on the map that represents some physical structure, like a house.
 * This class contains data on the exact shape of the building and what this building is being used for.
 */
public class Building {

    private BuildingType type;

    private List<Location> points;

    private void construct(BuildingType type, List<Location> points) {
        this.type = type;
        this.points = Collections.unmodifiableList(points);
    }

    /**
     * Convenience constructor.
     *
     * @param type type of the new building
     * @param points points describing the outline of the building
     */
    public Building(BuildingType type, Location... points) {
        ArrayList<Location> p = new ArrayList<Location>();
        Collections.addAll(p, points);
        construct(type, p);
    }

    /**
     * Points are copied, so the caller's array or iterable can change later without affecting this
     * building.
     */
    public Building(BuildingType type, Iterable<? extends Location> points) {
        ArrayList<Location> p = new ArrayList<Location>();
        for (Location point : points) {
            p.add(point);
        }
        construct(type, p);
    }

    /**
     * The building tag must equal a constant name exactly, including case. A missing or unmatched
     * tag gives UNKNOWN rather than an exception.
     */
    public Building(OSMLineString line){
        String building = line.getAttributes().get("building");
        BuildingType type = BuildingType.UNKNOWN;
        if (building != null){
            try {
                type = BuildingType.valueOf(building);
            } catch (Exception e){
                type = BuildingType.UNKNOWN;
            }
        }
        construct(type, line.getElements());
    }

    public List<Location> getPoints() {
        return points;
    }

    public BuildingType getBuildingType(){
        return type;
    }

}
