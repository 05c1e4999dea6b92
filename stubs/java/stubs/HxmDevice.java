package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.PipedOutputStream;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stands in for a Zephyr HxM heart-rate strap, on Robolectric's Bluetooth shadows: a bonded device
 * named HXM... with an address starting 00:07:80. It accepts the app's RFCOMM (SPP) link, which is
 * the shadows' shared socket, and sends 60-byte HxM frames encoded from the values it is given.
 * When the app closes the socket the strap ends its side of the link, so that a blocked read
 * returns, and waits for the next connect on a fresh socket.
 */
public class HxmDevice implements Closeable
{
	public static final String ADDRESS = "00:07:80:12:34:56";
	public static final String NAME = "HXM012345";
	private static final int POLL_MS = 5;

	private final BluetoothDevice device;
	private final Thread strap;
	private volatile boolean on = true;
	/**
	 * The app's end of the current link, null while none is up.
	 */
	private volatile PipedOutputStream link;

	public HxmDevice()
	{
		device = BioHarnessDevice.bond(ADDRESS);
		shadowOf(device).setName(NAME);
		strap = new Thread(this::serve, "HxmDevice");
		strap.start();
	}

	public BluetoothDevice getDevice()
	{
		return device;
	}

	/**
	 * Encodes an HxM data frame: battery %, heart rate, beat number (low byte) and up to 15 beat
	 * times in ms (low 16 bits), newest first, with the CRC-8 over bytes 3..57.
	 */
	public static byte[] frame(int heartRate, int battery, int beatNumber, int... beatTimes)
	{
		// Bytes 3 to 10, and the beat-time slots beyond those given, are left at 0 in this stub.
		byte[] f = new byte[60];
		f[0] = 0x02;
		f[1] = 0x26;
		f[2] = 0x37;
		f[11] = (byte) battery;
		f[12] = (byte) heartRate;
		f[13] = (byte) beatNumber;
		for (int i = 0; i < beatTimes.length && i < 15; i++)
		{
			f[14 + 2 * i] = (byte) beatTimes[i];
			f[15 + 2 * i] = (byte) (beatTimes[i] >> 8);
		}
		f[58] = BioHarnessDevice.crc8(f, 3, 58);
		f[59] = 0x03;
		return f;
	}

	/**
	 * Sends the bytes in one write once the app's link is up.
	 */
	public void send(byte[] bytes) throws IOException
	{
		if (!awaitLink(true, 5000))
			throw new IOException("no link to the strap");
		link.write(bytes);
		link.flush();
	}

	public void send(int heartRate, int battery, int beatNumber, int... beatTimes) throws IOException
	{
		send(frame(heartRate, battery, beatNumber, beatTimes));
	}

	/**
	 * Waits up to timeoutMs until the app's link is up (true) or down (false).
	 */
	public boolean awaitLink(boolean up, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while ((link != null) != up)
		{
			if (System.currentTimeMillis() > end)
				return false;
			pause();
		}
		return true;
	}

	private void serve()
	{
		while (on)
		{
			BluetoothSocket socket;
			try
			{
				socket = device.createRfcommSocketToServiceRecord(BioHarnessDevice.SERIAL_PORT);
			} catch (IOException e)
			{
				return;
			}
			while (on && !socket.isConnected())
				pause();
			if (!on)
				return;
			PipedOutputStream feed = shadowOf(socket).getInputStreamFeeder();
			link = feed;
			// The strap notices the app's close only by polling every 5 ms.
			while (on && socket.isConnected())
				pause();
			try
			{
				feed.close();
			} catch (IOException e)
			{
				// the link is gone anyway
			}
			if (on)
				ShadowBluetoothDevice.reset();
			link = null;
		}
	}

	private static void pause()
	{
		try
		{
			Thread.sleep(POLL_MS);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Switches the strap off: its side of any link ends, and as it offers no fresh socket, the
	 * app's next connect fails on the closed one.
	 */
	@Override
	public void close()
	{
		on = false;
		try
		{
			strap.join(1000);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		PipedOutputStream feed = link;
		link = null;
		if (feed != null)
			try
			{
				feed.close();
			} catch (IOException e)
			{
				// already closed
			}
	}
}
