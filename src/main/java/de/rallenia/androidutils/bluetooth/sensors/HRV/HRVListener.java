/*
 * Callback through which an HRV sensor hands out its beat-to-beat intervals.
 */
package de.rallenia.androidutils.bluetooth.sensors.HRV;

public interface HRVListener
{
	/**
	 * @param rrIntervals intervals between heart beats in ms, newest first; the last entry is 0
	 */
	public void onUpdate(int[] rrIntervals);
}
