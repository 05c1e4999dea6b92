/*
 * Display-side callbacks of a Sensor.
 */
package de.rallenia.androidutils.bluetooth.sensors;

/**
 * Receives what a {@link Sensor} reports for display.
 */
public interface StandardListener
{
	/**
	 * Delivers two labelled integer readings at once, each value paired with the name shown for
	 * it.
	 */
	public void dataReceived(CharSequence name1, int data1, CharSequence name2, int data2);

	public void connectionLost();

	public void connectionEstablished();

	/**
	 * @return whether to keep trying (true) or give up (false)
	 */
	public boolean connectionFailed(int tries);
}
