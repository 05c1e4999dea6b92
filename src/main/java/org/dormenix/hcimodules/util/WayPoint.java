/*
 * Pairs a name with an android Location. The coordinate constructors build that Location
 * themselves and set only latitude and longitude.
 */
package org.dormenix.hcimodules.util;

import android.location.Location;

/**
 * A named position, e.g. the destination of a guide.
 */
public class WayPoint {

    private String name;

    private Location location;

    /**
     * The given Location is stored as it is, so later changes made by the caller show through
     * getLocation.
     */
    public WayPoint(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public WayPoint(String name, double latitude, double longitude) {
        this(name, new Location(""));
        location.setLatitude(latitude);
        location.setLongitude(longitude);
    }

    public WayPoint(String name, String latitude, String longitude) {
        // Double.parseDouble throws NumberFormatException on text that is not a number and
        // NullPointerException on null, so a bad coordinate fails at construction.
        this(name, Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }
}
