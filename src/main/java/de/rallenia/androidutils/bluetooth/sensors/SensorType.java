/*
 * The kinds of Bluetooth sensor known; only one kind exists.
 */
package de.rallenia.androidutils.bluetooth.sensors;

public enum SensorType
{
	ZephyrHxM
}
