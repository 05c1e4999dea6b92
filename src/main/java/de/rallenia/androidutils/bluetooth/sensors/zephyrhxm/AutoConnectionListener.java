package de.rallenia.androidutils.bluetooth.sensors.zephyrhxm;

import android.util.Log;

import de.rallenia.androidutils.bluetooth.autoconnection.onAutoConnectionEvent;
import de.rallenia.androidutils.utils.Utils;

import java.util.ArrayList;

/**
 * Reassembles the incoming byte stream into 60-byte frames, checks them and passes parsed values
 * to hxm.internalListener. The first checked frame also decides whether probing succeeded.
 */
public final class AutoConnectionListener implements onAutoConnectionEvent
{
	private static final String TAG = "ZephyrHXM.AutoConnectionListener";
	private static final int FRAME_LENGTH = 60;
	private ZephyrHxM hxm;
	private int[] buffer = new int[FRAME_LENGTH];
	/**
	 * Next write position in buffer. Between calls it always stays in 0..FRAME_LENGTH-1.
	 */
	private int bufferIterator = 0;
	/**
	 * -1 means no frame has been parsed yet, so the first count only sets the baseline.
	 */
	private int lastHeartBeatCount = -1;
	private int heartBeatCountCorrection = 0;

	/**
	 * Every path in readBuffer clears this on the first checked frame, whatever its result.
	 */
	private volatile boolean probing = true;
	
	AutoConnectionListener(ZephyrHxM hxm)
	{
		this.hxm = hxm;
	}
	
	@Override
	public void onDisconnected()
	{
		hxm.internalListener.onDisconnected();
	}
	
	@Override
	public void onDataReceived(byte[] data, int length)
	{
		/*Just to be sure that we only have valid bytes*/
		for(int i = 0; i < length; ++i)
		{
			// Values are stored as unsigned ints 0..255, so they compare directly with the marker
			// bytes and the 8-bit CRC. One call can complete several frames.
			buffer[bufferIterator++] = Utils.unsignedByteToInt(data[i]);
			
			//full frame received?
			if(bufferIterator == FRAME_LENGTH)
			{
				//As we now know that we received a whole frame in one go, we do not need to shift the bytes.
				bufferIterator = 0;

				// Reset before readBuffer, because readBuffer may set it again after shifting out
				// skipped bytes.
				readBuffer();
			}
		}
	}

	/**
	 * Reads buffer and forwards information to all subscribed listeners
	 */
	private void readBuffer()
	{
		/*Check whether buffer contains a frame or contains incomplete frames...*/
		int result = checkBuffer();
		if(result == 0)
		{
			if(probing)
			{
				probing = false;
				//No connection test for the ZephyrHxM needed...
				hxm.internalListener.onProbingSucceeded();
			}

			//buffer seems to contain valid frame, as checks for start/stop byte, DLC and CRC seem to be fine...
			//So we retrieve the data and give it to our listener...
			int heartRate = buffer[12];
			int batteryLevel = buffer[11];
			int heartBeatCount = buffer[13];		//only least significant byte, since most significant one is stored in the heartbeat count correction.
					
			if(lastHeartBeatCount == -1)
			{
				lastHeartBeatCount = heartBeatCount;
			}
			else
			{
				if(heartBeatCount < lastHeartBeatCount)
				{
					// The count is a single byte, so any drop counts as exactly one wrap. For
					// example, 250 followed by 3 gives a correction of 256, and 259 is reported.
					heartBeatCountCorrection += 256;					
				}
				
				lastHeartBeatCount = heartBeatCount;
			}
					
			heartBeatCount += heartBeatCountCorrection;
					
			int[] heartBeatTime = new int[15];
			// Bytes 14..43 hold 15 little-endian 16-bit values, stored at index (i-14)/2 = 0..14.
			// For example, 0x34,0x12 gives 0x1234.
			for(int i = 14; i < 44; i+=2)
			{
				heartBeatTime[(i-14)/2] = buffer[i] + (buffer[i+1] << 8);
			}
			
			convertRRIntervalArray(heartBeatTime);
					
			int distance = buffer[50] + (buffer[51] <<8);
			int speed = buffer[52] + (buffer[53] << 8);
			int strides = buffer[54];
			int cadence = buffer[56];
		
			hxm.internalListener.onUpdate(heartRate, batteryLevel, heartBeatCount, heartBeatTime, distance, speed, strides, cadence);
		}
		else if(result == -1)
		{
			/*As the buffer contains no valid frame and also no information how many bytes we should discard...*/
			/*We stop the autoConnection, as we probably have no valid connection to the HxM Unit*/
			
			//If we are still probing, our probing has been insuccessful and we should treat it further this way
			if(probing)
			{
				probing = false;
				//Having waited for incoming data, but did not find valid data, we assume
				//that the connection is not a working connection
				hxm.internalListener.onProbingFailed();
				hxm.autoConnection.stop();
				// Iterates over a copy because removeListener changes hxm.listener during the
				// loop. This also removes the HRVAdapter.
				for(OnHeartrateUpdateListener l : new ArrayList<OnHeartrateUpdateListener>(hxm.listener))
				{
					hxm.removeListener(l);
				}
			}
			else
			{
				hxm.internalListener.onErrornousFrame();
			}
		}
		else
		{
			// While probing, a frame that needs a skip counts as a failed probe, just like -1.
			if(!probing)
			{
				/*Our buffer does not contain a valid frame right now, but has information how many bytes should be discarded*/
				/*So we do just that and wait for more bytes to come -> onDataReceived will be called again if they come.*/
				
				for(int i = 0; i < FRAME_LENGTH-result; ++i)
				{
					// Drops the first result bytes and moves the rest to the front. With result
					// 20, bytes 20..59 move to 0..39, bufferIterator becomes 40, and 20 more bytes
					// complete the next frame.
					buffer[i] = buffer[result+i];
				}
				bufferIterator = FRAME_LENGTH-result;
				hxm.internalListener.onErrornousFrame();
			}
			else
			{
				probing = false;
				hxm.internalListener.onProbingFailed();
				hxm.autoConnection.stop();
				for(OnHeartrateUpdateListener l : new ArrayList<OnHeartrateUpdateListener>(hxm.listener))
				{
					hxm.removeListener(l);
				}
			}
		}
	}
	
	/**
	 * Computes time difference between two heart beats from raw time difference
	 * @warning Overwrites original array, as it does not need it after the conversion
	 * @param array
	 */
	private void convertRRIntervalArray(int[] array)
	{
		int result = 0;
		
		// Each entry becomes array[i] - array[i+1], taken modulo 65536. For example, 100 and 65500
		// give 100+65536-65500 = 136. The last entry has no partner and is set to 0.
		for(int i = 0; i < array.length-1; ++i)
		{
			result = array[i];
			if(array[i+1] > result)
			{
				result += 0xFFFF + 1;
			}
			array[i] = result - array[i+1];
		}
		array[array.length-1] = 0;
	}


	/**
	 * Checks the buffer:
	 * 	0 - buffer contains a valid frame, with correct CRC
	 * -1 - no valid frame, no information how many bytes to skip...
	 * >0 - no valid frame, but information how many bytes to skip
	 * @return
	 */
	private int checkBuffer()
	{
		/*First assure that we received a frame by checking start byte, stop byte*/
		if(buffer[0] != 0x02 || buffer[59] != 0x03 || buffer[1] != 0x26 || buffer[2] != 0x37)
		{
			Log.v(TAG, "Buffer doesn't contain a complete frame.");
			for(int i = 0; i < FRAME_LENGTH-1; ++i)
			{
				int val = buffer[i];
				int nextVal = buffer[i+1];
			
				if(val == 0x03 && nextVal == 0x02)
				{
					//skip i+1 bytes and wait for the next frame
					Log.v(TAG, "Guess we should skip " + (i+1) + " bytes.");
					// Looks for a stop byte followed by a start byte. The return value is 1..59,
					// so the start byte moves to index 0.
					return i+1;
				}
			}
			
			//didn't find stop byte, so no idea how many bytes should be skipped
			Log.v(TAG, "No idea how many bytes we should skip");
			return -1;
		}
		Log.v(TAG, "Buffer contains a complete frame.");
		
		/*Now check the CRC for the frame*/
		if(checkCRCForFrame(buffer))
		{
			Log.v(TAG, "CRC check succeeded.");
			return 0;
		}
		// A CRC mismatch gives -1, the same as an unrecognised frame.
		return -1;
	}
		
	/**
	 * Bitwise, right-shifting CRC with initial value 0 over frame[start..end], end included. The
	 * result stays in 0..255.
	 */
	private int computeCRC(int[] frame, int start, int end)
	{
		int crc = 0;
		for(int i = start; i <= end; ++i)
		{
			crc ^= frame[i];
			for(int j = 0; j < 8; ++j)
			{
				if((crc & 0x01) == 0x01)
				{
					//If rightmost is one, shift it, then xor with the polynomial
					crc = (crc >> 1) ^ 0x8C;
				}
				else
				{
					crc = crc >> 1;
				}
			}
		}
		return crc;
	}
	
	private int computeCRCForFrame(int[] frame)
	{
		// Covers the bytes after the header, up to the CRC byte at index 58.
		return computeCRC(frame, 3, 57);
	}
	

	private boolean checkCRCForFrame(int[] frame)
	{
		int crc = computeCRCForFrame(frame);
		
		if(crc == frame[58])
			return true;
		return false;
	}

	/**
	 * Reports failed probing if no valid frame has arrived after 4 seconds
	 */
	void checkProbing()
	{
		final AutoConnectionListener listener = this;
		
		// Runs on hxm.handler's thread 4000 ms after each connect, and only acts if no frame has
		// been checked by then. It then ends probing and the link, as a bad first frame does.
		hxm.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(listener.probing)
				{
					listener.probing = false;
					listener.hxm.internalListener.onProbingFailed();
					if(listener.hxm.autoConnection != null)
						listener.hxm.autoConnection.stop();
					for(OnHeartrateUpdateListener l : new ArrayList<OnHeartrateUpdateListener>(listener.hxm.listener))
					{
						listener.hxm.removeListener(l);
					}
				}
			}
		}, 4000);
	}
	
	@Override
	public boolean onConnectionFailure(int times) {
		return hxm.internalListener.onConnectionFailure(times);
	}

	@Override
	public void onConnected() {
		checkProbing();
	}
}
