/*
 * Narrows the full heart-rate update to heart-rate-variability data. Each update hands only the
 * beat-interval array to every registered HRVListener, and the other events are ignored.
 */
package de.rallenia.androidutils.bluetooth.sensors.zephyrhxm;

import de.rallenia.androidutils.bluetooth.sensors.HRV.HRVListener;

import java.util.HashSet;
import java.util.Set;

final class HRVAdapter implements OnHeartrateUpdateListener
{
	Set<HRVListener> listener = new HashSet<HRVListener>();
	
	@Override
	public void onUpdate(int heartRate, int batteryLevel, int heartBeatCount, int[] heartBeatTime,
			int distance, int speed, int strides, int cadence)
	{
		for(HRVListener l: listener)
		{
			// Every HRVListener gets the same array instance.
			l.onUpdate(heartBeatTime);
		}
	}

	@Override
	public void onDisconnected()
	{
		
	}

	@Override
	public boolean onConnectionFailure(int times)
	{
		// False, because InternalListener ORs the results: the other listeners decide.
		return false;
	}

	@Override
	public void onErrornousFrame()
	{
		
	}

	@Override
	public void onProbingSucceeded()
	{
		
	}

	@Override
	public void onProbingFailed()
	{
		
	}


}
