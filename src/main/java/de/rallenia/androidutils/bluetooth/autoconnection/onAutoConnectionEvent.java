/*
 * Callback contract of AutoConnection: a connect, then data chunks, then a loss, in a repeating
 * cycle. The answer to each failed connect decides whether retries go on.
 */
package de.rallenia.androidutils.bluetooth.autoconnection;

/**
 * Events of an {@link AutoConnection}; all are called on its own thread.
 */
public interface onAutoConnectionEvent
{
	/**
	 * Follows each successful connect, before any onDataReceived of that link.
	 */
	public void onConnected();

	/**
	 * @param data   buffer of the read; it is reused for the next read
	 * @param length number of valid bytes in data
	 */
	public void onDataReceived(byte[] data, int length);

	/**
	 * The link was lost; a reconnect follows.
	 */
	public void onDisconnected();

	/**
	 * @param times failed connects in a row
	 * @return whether to try again
	 */
	public boolean onConnectionFailure(int times);
}
