/*
 * Adds in-place mapping of a single integer Point to the platform matrix.
 */
package de.rallenia.androidutils.map.renderer;

import android.graphics.Point;

/**
 * An android.graphics.Matrix that can also map a single Point in place.
 */
public class Matrix extends android.graphics.Matrix {

	public void mapPoint(Point p) {
		// Goes through a float pair because mapPoints works on floats; the results are rounded
		// back to ints.
		float[] f = { p.x, p.y };
		mapPoints(f);
		p.x = Math.round(f[0]);
		p.y = Math.round(f[1]);
	}
}
