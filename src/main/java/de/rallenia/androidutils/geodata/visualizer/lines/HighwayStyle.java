/*
 * Table of drawing styles for highway classes, each holding a colour, a width and a minimum zoom,
 * plus a lookup from a LineType to its style by name.
 */
package de.rallenia.androidutils.geodata.visualizer.lines;

import android.graphics.Color;

import java.util.Locale;

import de.rallenia.androidutils.adt.types.LineType;

/**
 * How a highway class is drawn: stroke colour, stroke width in pixels and the lowest zoom level
 * at which it is drawn.
 */
public enum HighwayStyle {

	/**
	 * Bigger roads get wider strokes and appear at lower zooms: MOTORWAY shows from zoom 5 at
	 * width 9, UNKNOWN only from zoom 17 at width 1.
	 */
	UNKNOWN(Color.LTGRAY, 1, 17),
	PATH(Color.rgb(160, 82, 45), 1, 16),
	TRACK(Color.rgb(153, 102, 51), 2, 15),
	SERVICE(Color.WHITE, 2, 15),
	LIVING_STREET(Color.rgb(200, 200, 200), 3, 15),
	FOOTWAY(Color.rgb(250, 128, 114), 1, 16),
	RESIDENTIAL(Color.WHITE, 4, 14),
	TERTIARY(Color.rgb(255, 255, 180), 5, 12),
	SECONDARY(Color.rgb(253, 214, 164), 6, 11),
	PRIMARY(Color.rgb(236, 152, 154), 7, 9),
	TRUNK(Color.rgb(148, 212, 148), 8, 7),
	MOTORWAY(Color.rgb(128, 155, 192), 9, 5);

	private final int color;
	private final float width;
	private final int minZoomLevel;

	private HighwayStyle(int color, float width, int minZoomLevel) {
		this.color = color;
		this.width = width;
		this.minZoomLevel = minZoomLevel;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public int getMinZoomLevel() {
		return minZoomLevel;
	}

	/**
	 * valueOf throws IllegalArgumentException when the upper-cased class name matches no constant.
	 * Locale.ENGLISH keeps the upper-casing independent of the device locale, which matters for
	 * letters such as the Turkish dotless i.
	 */
	public static HighwayStyle getHighwayStyle(LineType type) {
		// HIGHWAY_RESIDENTIAL gives RESIDENTIAL, UNKNOWN gives UNKNOWN
		return valueOf(LineType.getClass(type).toUpperCase(Locale.ENGLISH));
	}
}
