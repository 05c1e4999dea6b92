/*
 * Geometry kinds: point, line, polygon, and every combination of two or three of them.
 */
package de.rallenia.androidutils.adt.types;

public enum ElementType {
	POINT, LINE, POLYGON,
	POINT_LINE, POINT_POLYGON, LINE_POLYGON, POINT_LINE_POLYGON
}
