/*
 * Declares a class with no members; unions are built by OverpassQueryBuilder.union instead.
 */
package de.rallenia.androidutils.adt.overpass;

public class OverpassUnion {
	
}
