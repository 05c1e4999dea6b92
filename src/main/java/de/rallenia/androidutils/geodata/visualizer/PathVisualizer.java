/*
 * Maps a line to the Paint it is stroked with, by way of the line's HighwayStyle. Styles whose
 * zoom threshold is not reached get null; the rest share one cached Paint per style, built on
 * first use.
 */
package de.rallenia.androidutils.geodata.visualizer;

import android.graphics.Paint;

import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.geodata.visualizer.lines.HighwayStyle;

import java.util.EnumMap;

/**
 * Gives the paint a line is drawn with. Called for every line on every frame, so the paints are
 * made once per style.
 */
public class PathVisualizer {

	/**
	 * Shared by all callers. The method is synchronized so two threads never build and store the
	 * same style at once.
	 */
	private static final EnumMap<HighwayStyle, Paint> paints = new EnumMap<HighwayStyle, Paint>(HighwayStyle.class);

	/**
	 * Returns null when the line's highway class is not drawn at this zoom level.
	 */
	public static synchronized Paint getPaintForLine(OSMLineString line, int zoomLevel) {
		final HighwayStyle style = line.getHighwayStyle();
		// For example, a PRIMARY line, with minimum zoom 9, gives null at zoom 8 and a paint at
		// zoom 9.
		if (zoomLevel < style.getMinZoomLevel())
			return null;
		Paint paint = paints.get(style);
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(style.getColor());
			paint.setStrokeWidth(style.getWidth());
			paints.put(style, paint);
		}
		return paint;
	}
}
