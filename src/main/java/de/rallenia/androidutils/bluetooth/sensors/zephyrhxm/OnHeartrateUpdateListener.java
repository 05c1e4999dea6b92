package de.rallenia.androidutils.bluetooth.sensors.zephyrhxm;

/**
 * heartBeatTime has 15 entries: 14 differences between successive values, then 0. heartBeatCount
 * keeps growing past 255.
 */
public interface OnHeartrateUpdateListener
{
	//TODO: Define more clean what a heart beat is and how to treat HRV...
	public void onUpdate(int	heartRate,
							int	batteryLevel,
							int	heartBeatCount,
							int[]	heartBeatTime,
							int	distance,
							int	speed,
							int	strides,
							int	cadence);
	
	public void onDisconnected();
	/**
	 * Results from all listeners are combined with OR.
	 */
	public boolean onConnectionFailure(int times);
	public void onErrornousFrame();
	public void onProbingSucceeded();
	public void onProbingFailed();
}
