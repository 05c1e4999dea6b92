/*
 * Runs a serial-port-profile link on a Link worker thread. start and stop create and tear down
 * that thread under the object's lock, and the thread reports connects, data, losses and failures
 * to the listener. Only one Link is current at a time, but a stopped Link may still be finishing
 * while a new one runs. ended therefore clears the field only when it still points at the
 * finishing Link.
 */
package de.rallenia.androidutils.bluetooth.autoconnection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps an RFCOMM (SPP) link to a device on a thread of its own: connects, hands on every read,
 * reconnects after a loss and asks the listener after each failed connect whether to go on.
 * Needs no Looper; all events come on its own thread. It can be started again after stop().
 */
public class AutoConnection
{
	private static final String TAG = "AutoConnection";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Wait between a failed connect and the next try, in ms.
	 */
	private static final long RETRY_INTERVAL = 1000;
	private static final int BUFFER_SIZE = 1024;

	private final BluetoothDevice device;
	private final onAutoConnectionEvent listener;
	/**
	 * The current worker, or null when stopped; it is read and written only in synchronized
	 * methods.
	 */
	private Link link = null;

	public AutoConnection(Context context, BluetoothDevice device, onAutoConnectionEvent listener)
	{
		this.device = device;
		this.listener = listener;
	}

	/**
	 * Starts connecting unless it is running already.
	 */
	public synchronized void start()
	{
		if (link != null)
			return;
		link = new Link();
		link.start();
	}

	/**
	 * Closes the link and ends its thread without waiting for it, so it may be called from the
	 * listener's events as well.
	 */
	public synchronized void stop()
	{
		if (link == null)
			return;
		// running is cleared before close, so the worker sees it as soon as close makes its
		// blocking connect or read throw; interrupt cuts a retry sleep short.
		link.running = false;
		link.close();
		link.interrupt();
		link = null;
	}

	/**
	 * Called by a worker as it exits. The identity check stops an old Link from clearing a newer
	 * one that was started after stop.
	 */
	private synchronized void ended(Link l)
	{
		if (link == l)
			link = null;
	}

	private final class Link extends Thread
	{
		volatile boolean running = true;
		/**
		 * Volatile so that close, called by stop on another thread, sees the socket the worker has
		 * just created.
		 */
		private volatile BluetoothSocket socket;

		Link()
		{
			super(TAG);
		}

		@Override
		public void run()
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int failures = 0;
			while (running)
			{
				try
				{
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
				} catch (IOException e)
				{
					Log.w(TAG, "Connect failed: " + e.getMessage());
					// The failed socket is closed first. If stop caused the failure, running is
					// false and the loop ends without asking the listener.
					close();
					if (!running)
						break;
					// failures counts consecutive failures: 1 after the first, and it is reset to
					// 0 on every successful connect.
					if (!listener.onConnectionFailure(++failures))
						break;
					try
					{
						Thread.sleep(RETRY_INTERVAL);
					} catch (InterruptedException ie)
					{
						break;
					}
					continue;
				}
				// stop may have run while connect was blocking, so the new socket is closed and no
				// onConnected is reported.
				if (!running)
				{
					close();
					break;
				}
				failures = 0;
				listener.onConnected();
				try
				{
					InputStream in = socket.getInputStream();
					int n;
					// read returns -1 at end of stream, which ends the loop just as an exception
					// does. Every chunk is handed on in the same shared buffer.
					while (running && (n = in.read(buffer)) >= 0)
						listener.onDataReceived(buffer, n);
				} catch (IOException e)
				{
					Log.w(TAG, "Link lost: " + e.getMessage());
				}
				close();
				// A loss caused by stop is not reported as onDisconnected.
				if (running)
					listener.onDisconnected();
			}
			ended(this);
		}

		void close()
		{
			BluetoothSocket s = socket;
			if (s == null)
				return;
			try
			{
				s.close();
			} catch (IOException e)
			{
				Log.w(TAG, "Socket could not be closed properly");
			}
		}
	}
}
