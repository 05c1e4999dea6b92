/*
 * Represents a Zephyr HxM heart-rate sensor reached over Bluetooth. start opens an AutoConnection
 * whose events go to an AutoConnectionListener, which decodes frames and reports through
 * internalListener to the listener list and the optional StandardListener. The HRVAdapter sits in
 * that list and passes beat intervals on to registered HRVListeners. stop drops the connection, so
 * the next start builds a new one.
 */
package de.rallenia.androidutils.bluetooth.sensors.zephyrhxm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import de.rallenia.androidutils.bluetooth.autoconnection.AutoConnection;
import de.rallenia.androidutils.bluetooth.sensors.HRV.HRVListener;
import de.rallenia.androidutils.bluetooth.sensors.HRV.HRVSensor;
import de.rallenia.androidutils.bluetooth.sensors.Sensor;
import de.rallenia.androidutils.bluetooth.sensors.SensorType;
import de.rallenia.androidutils.bluetooth.sensors.StandardListener;

import java.util.LinkedList;
import java.util.List;

public class ZephyrHxM implements Sensor, HRVSensor
{
	public static final String MAC_START = "00:07:80";
	static final String TAG = "ZephyrHxM";
	/**
	 * Created during construction, so it binds to the constructing thread's Looper. The 4-second
	 * probing timeout is posted here.
	 */
	Handler handler = new Handler();
	/**
	 * InternalListener iterates this list for every event.
	 */
	List<OnHeartrateUpdateListener> listener = new LinkedList<OnHeartrateUpdateListener>();
	StandardListener sListener = null;
	OnHeartrateUpdateListener internalListener = new InternalListener(this);
	private HRVAdapter hrvListener;
	AutoConnection autoConnection = null;
	private AutoConnectionListener acListener;
	private Context context;
	private BluetoothDevice device;

	/**
	 * Leaves context and device null. setInitials must run before start.
	 */
	public ZephyrHxM()
	{
		hrvListener = new HRVAdapter();
		acListener = new AutoConnectionListener(this);
		// hrvListener shares the general list, so the listener removal that follows failed probing
		// also detaches it.
		addListener(hrvListener);
	}

	public ZephyrHxM(Context context, BluetoothDevice btDevice, OnHeartrateUpdateListener... l)
	{
		hrvListener = new HRVAdapter();
		acListener = new AutoConnectionListener(this);
		addListener(l);
		addListener(hrvListener);
		this.device = btDevice;
		this.context = context;
	}

	@Override
	public boolean start()
	{
		// Needs a device whose name starts with "HXM". Otherwise, or while the name is not known,
		// probing fails at once.
		if(this.device.getName() == null || !this.device.getName().startsWith("HXM"))
		{
			internalListener.onProbingFailed();
			return false;
		}
		
		//Creates a new AutoConnection if none exists
		if(autoConnection == null)
		{
			try
			{
				autoConnection = new AutoConnection(context, device, acListener);
			} catch (Exception e)
			{
				// If construction fails, autoConnection stays null and no listener is told.
				return false;
			}
		}
		
		// Calling start again without stop restarts the existing connection object.
		autoConnection.start();
		return true;
	}

	@Override
	public void stop()
	{
		if(autoConnection != null)
		{
			autoConnection.stop();
			autoConnection = null;
		}
	}

	public void addListener(OnHeartrateUpdateListener... l)
	{
		// A null array is ignored, and duplicates are kept, so a listener added twice is called
		// twice.
		if (l != null)
			for (OnHeartrateUpdateListener newListener : l)
				listener.add(newListener);
	}

	public boolean removeListener(OnHeartrateUpdateListener l)
	{
		// Removes only the first occurrence.
		return listener.remove(l);
	}

	@Override
	public SensorType getType()
	{
		return SensorType.ZephyrHxM;
	}

	@Override
	public void setStandardListener(StandardListener l)
	{
		sListener = l;
	}

	@Override
	public void removeStandardListener()
	{
		setStandardListener(null);
	}

	@Override
	public CharSequence getMACFilter()
	{
		return MAC_START;
	}
	
	@Override
	public BluetoothDevice getDevice()
	{
		return device;
	}

	@Override
	public boolean setInitials(Context context, BluetoothDevice deviceDescription)
	{
		// Only the first call takes effect, judged by context alone. A later call returns false
		// and keeps the old device.
		if (this.context == null)
		{
			this.context = context;
			this.device = deviceDescription;
			return true;
		} else
			return false;
	}

	@Override
	public void registerListener(HRVListener l)
	{
		// Backed by a HashSet, so registering the same listener twice has no extra effect.
		hrvListener.listener.add(l);
	}

	@Override
	public void unregisterListener(HRVListener l)
	{
		hrvListener.listener.remove(l);
	}
}
