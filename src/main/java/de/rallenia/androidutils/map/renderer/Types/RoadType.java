/*
 * Road classes that Road picks by uppercased highway tag, falling back to PRIMARY.
 */
package de.rallenia.androidutils.map.renderer.Types;

public enum RoadType {
    MOTORWAY, TRUNK,
    PRIMARY, SECONDARY,
    TERTIARY, RESIDENTIAL,
    UNCLASSIFIED,

    UNSURFACED, TRACK
}
