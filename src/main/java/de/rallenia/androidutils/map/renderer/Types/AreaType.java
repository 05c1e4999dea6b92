/*
 * Lists area kinds parsed from map tag values. fromValue maps six underscored tag values onto
 * shortened constant names. Any other tag is uppercased and looked up as a constant of that name,
 * so tags such as "salt_pond" or "village_green" match directly.
 */
package de.rallenia.androidutils.map.renderer.Types;

import java.util.Locale;

public enum AreaType {
    COMMON,

    GARDEN,

    GOLF,           // golf_course
    NATURE,         // nature_reserve
    PARK,
    PITCH,
    PLAYGROUND,
    SPORTSCENTER,   // sports_centre
    STADIUM,
    TRACK,

    ALLOTMENTS,
    BASIN,
    BROWNFIELD,
    CEMETERY,
    COMMERCIAL,
    CONSTRUCTION,
    FARM,
    FARMLAND,
    FARMYARD,
    FOREST,
    GRASS,
    GREENHOUSE, // greenhouse_horticulture
    INDUSTRIAL,
    LANDFILL,
    MEADOW,
    MILITARY,
    ORCHARD,
    PLANTS,     // plant_nursery
    QUARRY,
    RAILWAY,
    RECREATION, // recreation_ground
    RESERVOIR,
    RESIDENTIAL,
    RETAIL,
    SALT_POND,
    VILLAGE_GREEN,
    VINEYARD,

    HEATH,
    MUD,
    SAND,
    SCRUB,
    TREE_ROW,
    WETLAND,
    WOOD,

    BEACH,

    COASTLINE,
    WATER,

    FISHING,

    GREENFIELD;

    public static AreaType fromValue(String value) throws IllegalArgumentException {
        AreaType at;

        // All comparisons ignore case, so "Golf_Course" maps to GOLF too. A null value throws a
        // NullPointerException here.
        if (value.equalsIgnoreCase("golf_course")) {
            at = AreaType.GOLF;
        } else if (value.equalsIgnoreCase("nature_reserve")){
            at = AreaType.NATURE;
        } else if (value.equalsIgnoreCase("sports_centre")){
            at = AreaType.SPORTSCENTER;
        } else if (value.equalsIgnoreCase("greenhouse_horticulture")) {
            at = AreaType.GREENHOUSE;
        } else if (value.equalsIgnoreCase("plant_nursery")) {
            at = AreaType.PLANTS;
        } else if (value.equalsIgnoreCase("recreation_ground")) {
            at = AreaType.RECREATION;
        } else {
            // Locale.ENGLISH keeps uppercasing independent of the device locale, so a Turkish
            // locale cannot turn the letter i into a dotted capital. valueOf throws
            // IllegalArgumentException for a name with no constant, such as "meadowland".
            at = valueOf(value.toUpperCase(Locale.ENGLISH));
            if (at == null) {
                throw new IllegalArgumentException("Unable to convert: " + value);
            }
        }

        return at;
    }
}
