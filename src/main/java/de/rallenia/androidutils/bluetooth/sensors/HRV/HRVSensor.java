/*
 * Registration contract for listeners that receive an HRV sensor's interval updates.
 */
package de.rallenia.androidutils.bluetooth.sensors.HRV;

/**
 * A sensor that reports heart rate variability.
 */
public interface HRVSensor
{
	public void registerListener(HRVListener l);

	public void unregisterListener(HRVListener l);
}
