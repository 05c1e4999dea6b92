/*
 * Contract for a Bluetooth sensor. It is given its context and device once through setInitials, is
 * then started and stopped, and reports to the single StandardListener set and removed by its pair
 * of methods.
 */
package de.rallenia.androidutils.bluetooth.sensors;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * A Bluetooth sensor that the universal sensor dialog can connect.
 */
public interface Sensor
{
	/**
	 * Connects. False means it could not start.
	 */
	public boolean start();

	/**
	 * Disconnects; safe when never started.
	 */
	public void stop();

	/**
	 * Tells which kind of sensor this is, as one of the kinds listed in SensorType.
	 */
	public SensorType getType();

	public void setStandardListener(StandardListener l);

	public void removeStandardListener();

	/**
	 * Start of the MAC addresses of this kind of sensor.
	 */
	public CharSequence getMACFilter();

	public BluetoothDevice getDevice();

	/**
	 * The first call sets context and device and returns true; later calls return false.
	 */
	public boolean setInitials(Context context, BluetoothDevice device);
}
