package de.rallenia.androidutils.map.renderer.Types;

/**
 * A road name as RoadNameOverlay takes it; nothing builds or reads one, so it has no members.
 */
public class RoadName {
}
