/*
 * Fans out each event from the connection listener to every OnHeartrateUpdateListener in the
 * owning ZephyrHxM. When a StandardListener is set, it also turns updates, disconnects, connection
 * failures and successful probing into StandardListener calls.
 */
package de.rallenia.androidutils.bluetooth.sensors.zephyrhxm;

import android.util.Log;

final class InternalListener implements OnHeartrateUpdateListener
{
	ZephyrHxM hxm;
	
	InternalListener(ZephyrHxM hxm)
	{
		this.hxm = hxm;
	}
	
	@Override
	public void onUpdate(int heartRate, int batteryLevel, int heartBeatCount,
			int[] heartBeatTime, int distance, int speed, int strides,
			int cadence)
	{
		Log.v(ZephyrHxM.TAG, "onUpdate");
		for(OnHeartrateUpdateListener l : hxm.listener)
		{
			l.onUpdate(heartRate, batteryLevel, heartBeatCount, heartBeatTime, distance, speed, strides, cadence);
		}
		
		if(hxm.sListener != null)
		{
			// Only the heart rate and the wrap-corrected beat count reach the standard listener,
			// as two label/value pairs.
			hxm.sListener.dataReceived("Heart Rate", heartRate,	"Heart Beat #", heartBeatCount);
		}
	}

	@Override
	public void onDisconnected()
	{
		Log.v(ZephyrHxM.TAG, "onDisconnected");
		for(OnHeartrateUpdateListener l : hxm.listener)
		{
			l.onDisconnected();
		}
		
		if(hxm.sListener != null)
		{
			hxm.sListener.connectionLost();
		}
	}

	@Override
	public boolean onConnectionFailure(int times)
	{
		Log.v(ZephyrHxM.TAG, "onConnectionFailure (" + times + ")");
		// The result is true if any listener or the standard listener asks for it. Because |= does
		// not short-circuit, every listener is still called after one has returned true.
		boolean comb = false;
		
		for(OnHeartrateUpdateListener l : hxm.listener)
		{
			comb |= l.onConnectionFailure(times);
		}
		
		if(hxm.sListener != null)
		{
			comb |= hxm.sListener.connectionFailed(times);
		}
		return comb;
	}

	@Override
	public void onErrornousFrame()
	{
		Log.v(ZephyrHxM.TAG, "onErrornousFrame");
		for(OnHeartrateUpdateListener l : hxm.listener)
		{
			l.onErrornousFrame();
		}
	}

	@Override
	public void onProbingSucceeded()
	{
		Log.v(ZephyrHxM.TAG, "onProbingSucceeded");
		for(OnHeartrateUpdateListener l: hxm.listener)
		{
			l.onProbingSucceeded();
		}
		
		if(hxm.sListener != null)
		{
			hxm.sListener.connectionEstablished();
		}
	}

	@Override
	public void onProbingFailed()
	{
		Log.v(ZephyrHxM.TAG, "onProbingFailed");
		// Unlike the other events, a failed probe is not passed on to the standard listener.
		for(OnHeartrateUpdateListener l: hxm.listener)
		{
			l.onProbingFailed();
		}
	}

}
