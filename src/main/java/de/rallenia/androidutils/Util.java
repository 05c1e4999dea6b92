/*
 * Static helpers for bearings and number text. difference reduces the turn between two compass
 * bearings to a single half-turn range. format prints a value with as many decimals as its
 * precision step has powers of ten.
 */
package de.rallenia.androidutils;

import java.util.Locale;

public class Util {

	/**
	 * The signed turn from the first bearing to the second, in (-180, 180] degrees; positive is a
	 * turn to the right.
	 */
	public static double difference(double fromBearing, double toBearing) {
		// Java's % keeps the dividend's sign, so the remainder lies in (-360, 360). For example,
		// from 350 to 10 gives -340, which becomes 20.
		double difference = (toBearing - fromBearing) % 360;
		if (difference <= -180)
			difference += 360;
		else if (difference > 180)
			difference -= 360;
		return difference;
	}

	/**
	 * Rounds the value to 1/precision and prints those decimals, e.g. precision 100.00 gives
	 * "12.35" for 12.3456.
	 */
	public static String format(double value, double precision) {
		// Precision 100 gives log10 2, so 2 decimals; any precision below 1 gives 0 decimals.
		int decimals = (int) Math.max(0, Math.round(Math.log10(precision)));
		return String.format(Locale.US, "%." + decimals + "f", value);
	}
}
