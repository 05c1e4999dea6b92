/*
 * Lists the two point-of-interest kinds, benches and cafes.
 */
package de.rallenia.androidutils.map.renderer.Types;

public enum PoiType {

    BENCH,
    CAFE

}
