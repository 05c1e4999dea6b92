/*
 * Immutable value holding the date and time of day of a BioHarness 3 packet as separate integer
 * fields, read back through getters.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

/**
 * Timestamp of a BioHarness 3 packet as the device sends it
 */
public class TimeStamp {

	/**
	 * Day, month and year are stored as passed in, with no range check.
	 */
	private final int day;
	private final int month;
	private final int year;
	private final int time;

	/**
	 * @param time milliseconds of the day
	 */
	public TimeStamp(int day, int month, int year, int time) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.time = time;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	/**
	 * @return milliseconds of the day
	 */
	public int getTime() {
		return time;
	}
}
