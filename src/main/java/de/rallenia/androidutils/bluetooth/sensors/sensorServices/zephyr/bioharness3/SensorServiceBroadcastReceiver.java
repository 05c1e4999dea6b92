/*
 * Base class for listeners of the service's broadcasts: constructing one registers it with the
 * shared filter and asks the service to resend the latest general data packet, and onReceive turns
 * each broadcast into a call to one of the overridable callbacks.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SensorServiceBroadcastReceiver extends BroadcastReceiver {
	private Context context = null;

	public SensorServiceBroadcastReceiver (Context context) {
		this.context = context;
		activate();
		SensorService.resendLatest(context);
	}

	public abstract void onConnectionLoss();
	public void onUpdate (GeneralDataPacket packet) { }
	public void onUpdate (EcgDataPacket packet) { }
	public void onError (String description) { }

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(SensorService.BROADCAST_NO_HR_MONITOR)) {
			onConnectionLoss();
		} else if (action.equals(SensorService.BROADCAST_DATA)) {
			// A data intent from the service carries only one of the two extras; the missing one
			// reads as null and its callback is skipped.
			GeneralDataPacket gdp = intent.getParcelableExtra(SensorService.BROADCAST_DATA_GDP);
			EcgDataPacket ecg = intent.getParcelableExtra(SensorService.BROADCAST_DATA_ECG);
			if (gdp != null) {
				onUpdate(gdp);
			}
			if (ecg != null) {
				onUpdate(ecg);
			}
		} else if (action.equals(SensorService.BROADCAST_BLUETOOTH_PROBLEM)){
			String desc = intent.getStringExtra(SensorService.BROADCAST_BLUETOOTH_PROBLEM_DESCRIPTION);
			onError(desc);
		}
	}

	/**
	 * Guards activate and deactivate so repeated calls neither register twice nor unregister a
	 * receiver that is not registered.
	 */
	private boolean isActive = false;

	public void deactivate () {
		if (isActive) {
			context.unregisterReceiver(this);
			isActive = false;
		}
	}
	public void activate () {
		if (!isActive) {
			context.registerReceiver(this, SensorService.getIntentFilter());
			isActive = true;
		}
	}
	public boolean isActive () {
		return isActive;
	}

}
