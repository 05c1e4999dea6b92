/*
 * Runs as a started Android service that finds a bonded Bluetooth device by address prefix, opens
 * an RFCOMM socket to it and turns the framed packets it streams into local broadcasts. Every
 * command is queued on one single-thread executor, so start, stop, check and resend run one at a
 * time in arrival order, while the socket read loop runs on its own receiver thread. start fires
 * the check PendingIntent at once. check either connects or re-arms the alarm to retry after
 * CHECK_INTERVAL, and the ending read loop re-arms it too. stop closes the socket, waits for the
 * receiver and then cancels the alarm.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import de.rallenia.androidutils.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sensor Service for Zephyr Bioharness 3 Biometry Monitor
 */
public class SensorService extends Service {

	private static final String TAG = "SensorService";

	private static final String ACTION_BASE = "de.rallenia.androidutils.bluetooth.sensors.sensorService.";
	private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";

	/* Broadcast Constants */
	protected static final String BROADCAST_BLUETOOTH_PROBLEM = BROADCAST_BASE + "bluetooth.error";
	protected static final String BROADCAST_BLUETOOTH_PROBLEM_DESCRIPTION = BROADCAST_BLUETOOTH_PROBLEM + ".description";
	protected static final String BROADCAST_NO_HR_MONITOR = BROADCAST_BASE + "nomonitor";
	protected static final String BROADCAST_DATA = BROADCAST_BASE + "data";
	protected static final String BROADCAST_DATA_GDP = BROADCAST_DATA + ".gdp";
	protected static final String BROADCAST_DATA_ECG = BROADCAST_DATA + ".ecg";

	public static final String ACTION_START = ACTION_BASE + "start";
	public static final String ACTION_STOP = ACTION_BASE + "stop";
	public static final String ACTION_RESEND = ACTION_BASE + "resend";
	private static final String ACTION_CHECK = ACTION_BASE + "check";

	private static IntentFilter intentFilter = null;

	/**
	 * Lazily builds one shared filter with the three action strings receivers listen for;
	 * BROADCAST_DATA_GDP, BROADCAST_DATA_ECG and the description key are extra keys on those
	 * intents, not actions.
	 */
	protected static IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_NO_HR_MONITOR);
			intentFilter.addAction(BROADCAST_DATA);
			intentFilter.addAction(BROADCAST_BLUETOOTH_PROBLEM);
		}
		return intentFilter;
	}

	/**
	 * Starts the {@link de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3
	 * .SensorService}.
	 *
	 * @param context Context
	 */
	public static void startSelf(Context context) {
		Intent startIntent = new Intent(context, SensorService.class);
		startIntent.setAction(SensorService.ACTION_START);
		context.startService(startIntent);
	}

	/**
	 * Resends the latest general data packet via broadcast
	 * @param context Context
     */
	public static void resendLatest (Context context) {
		// Goes through onStartCommand like the other actions, so the resend runs on the executor
		// after any command queued before it, and sends nothing if no general data packet has
		// arrived since the last connection loss.
		Intent resendIntent = new Intent(context, SensorService.class);
		resendIntent.setAction(SensorService.ACTION_RESEND);
		context.startService(resendIntent);
	}

	/**
	 * Created on the first command; firing it, whether directly from start or through the alarm,
	 * delivers ACTION_CHECK back to this service.
	 */
	private PendingIntent checkIntent = null;
	private AlarmManager alarmManager = null;
	/**
	 * Non-null while a connection attempt or a connected session owns the socket; check only
	 * connects when it is null, and the receiver thread resets it when its loop ends.
	 */
	private BluetoothSocket socket = null;
	private ExecutorService executor = null;
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private Thread receiver = null;
	private BluetoothAdapter adapter = null;
	/**
	 * Milliseconds added to SystemClock.elapsedRealtime for the retry alarm, so 10000 is ten
	 * seconds.
	 */
	private static final long CHECK_INTERVAL = 10000;
	/**
	 * Written by the receiver thread and read by the executor thread for resends; cleared when the
	 * connection ends, while latestEcg is kept.
	 */
	private GeneralDataPacket latestGDP = null;
	private EcgDataPacket latestEcg = null;
	/**
	 * Reused for status broadcasts, so its action is set again before each send.
	 */
	private final Intent broadcast = new Intent(BROADCAST_NO_HR_MONITOR);

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// All actions are serialised off the main thread, so a stop cannot run while a check is
		// still connecting.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
			// Without an adapter the error is broadcast but the action is still queued; check then
			// does nothing because it needs a non-null adapter, and the next command calls
			// getDefaultAdapter again.
			if(adapter ==null){
				//instantly send broadcast error that bluetooth does not exist
				broadcast.setAction(BROADCAST_BLUETOOTH_PROBLEM);
				Bundle b = new Bundle();
				b.putString(BROADCAST_BLUETOOTH_PROBLEM_DESCRIPTION, "Could not get default bluetooth adapter.");
				broadcast.replaceExtras(b);
				sendBroadcast(broadcast);
			}
		}

        Runnable r = new Runnable() {
            @Override
            public void run() {
                onAction(intent);
            }
        };
        executor.execute(r);

        return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onAction(Intent intent) {
		String action = intent.getAction();
		// Both helpers are created before dispatch because start, stop and check all use them;
		// without an AlarmManager every action is dropped.
		if (checkIntent == null) {
			Intent checkIntentAction = new Intent(ACTION_CHECK);
			checkIntentAction.setClass(this, getClass());
			checkIntent = PendingIntent.getService(this, 0, checkIntentAction,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (alarmManager == null) {
				Log.e(TAG, "Error getting the AlarmManager");
				return;
			}
		}
		if (action.equals(ACTION_START)) {
			start();
		}
		else if (action.equals(ACTION_STOP)) {
			stop();
		}
		else if (action.equals(ACTION_CHECK)) {
			check();
		} else if (action.equals(ACTION_RESEND)) {
			sendGdpBroadcast();
		}
	}

	/**
	 * Sends the check intent immediately instead of waiting for an alarm, so the first connection
	 * attempt follows the start command on the executor.
	 */
	private void start() {
		try {
			checkIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "CheckIntent was cancelled");
		}
	}

	private void stop() {
		// Closing the socket makes the receiver's blocking read fail or return -1, which ends its
		// loop; joining waits until the thread has run its cleanup.
		if (socket != null) {
			try {
				socket.close();
				if (receiver != null) {
					receiver.join();
					receiver = null;
				}
			} catch (IOException e) {
				Log.w(TAG, "IOException during closing socket: "
						+ e.getMessage());
			} catch (InterruptedException e) {
				Log.w(TAG, "Receiver Thread could not be joined: "
						+ e.getMessage());
			}
		}
		// Cancelled after the join because the ending receiver thread re-arms this alarm itself;
		// cancelling first would leave that new alarm to reconnect after a stop.
		alarmManager.cancel(checkIntent);
	}

	/**
	 * Also called from the receiver thread for every new packet.
	 */
	private void sendGdpBroadcast () {
		if (latestGDP != null) {
			Intent broadcast = new Intent(BROADCAST_DATA);
			broadcast.putExtra(BROADCAST_DATA_GDP, latestGDP);
			sendBroadcast(broadcast);
		}
	}

	private void sendEcgBroadcast () {
		if (latestEcg != null) {
			Intent broadcast = new Intent(BROADCAST_DATA);
			broadcast.putExtra(BROADCAST_DATA_ECG, latestEcg);
			sendBroadcast(broadcast);
		}
	}

	/**
	 * Connects only when no socket exists; tries each bonded device whose address starts with one
	 * of the two prefixes, keeps the first that connects and returns, leaving rescheduling to the
	 * receiver thread.
	 */
	private void check() {
		if (socket == null && adapter != null) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			for (BluetoothDevice device : devices) {
				if (device.getAddress().startsWith("E0:D7:BA")
						|| device.getAddress().startsWith("C8:3E:99")) {
					try {
						socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						final DataInputStream in = new DataInputStream(socket.getInputStream());
						final OutputStream out = socket.getOutputStream();
						socket.connect();
						Runnable r = new Runnable() {
							byte[] idleMessage = null;

							@Override
							public void run() {
								// Writes the start frames for IDs 0x14 and 0x16 with payload 0x01,
								// whose replies are handled as the GDP and ECG acknowledgements,
								// and prepares the empty 0x23 frame sent after every received
								// packet.
								try {
									byte[] msg = createMessage(0x14, new byte[] {0x01});
									out.write(msg);
									msg = createMessage(0x16, new byte[] {0x01});
									out.write(msg);
									idleMessage = createMessage(0x23, new byte[0]);
									loop();
								} catch (IOException e) {
									Log.e(TAG, "Error writing start message");
								}
								// loop ended, or the start messages could not be written
								try {
									socket.close();
								} catch (IOException e) {
									Log.w(TAG, "Socket could not be closed properly");
								}
								// Clearing the socket lets the next check reconnect, and the alarm
								// schedules that check CHECK_INTERVAL later.
								latestGDP = null;
								broadcast
										.setAction(SensorService.BROADCAST_NO_HR_MONITOR);
								sendBroadcast(broadcast);
								socket = null;
								alarmManager.set(
										AlarmManager.ELAPSED_REALTIME_WAKEUP,
										SystemClock.elapsedRealtime()
												+ CHECK_INTERVAL, checkIntent);
							}

							// Frames a payload as 0x02, ID, payload length, payload, CRC over the
							// payload only, then 0x03; ID 0x14 with payload {0x01} gives 02 14 01
							// 01 5E 03. Returns null if a value does not fit an unsigned byte.
							private byte[] createMessage(int messageID,
														 byte[] data) {
								byte[] ret = new byte[data.length + 5];
								try {
									ret[0] = Utils.IntToUnsignedByte(0x02);
									ret[1] = Utils.IntToUnsignedByte(messageID);
									ret[2] = Utils.IntToUnsignedByte(data.length);
									for (int i = 0; i < data.length; i++) {
										ret[i + 3] = data[i];
									}
									ret[data.length + 3] = crc(data, data.length);
									ret[data.length + 4] = Utils.IntToUnsignedByte(0x03);
								} catch (Utils.ValueOutOfBoundsException e) {
									Log.e(TAG, "Error creating message");
									ret = null;
								}
								return ret;
							}

							// Both branches hand the content on, so a CRC mismatch would only add
							// a warning; since handleMessage_crc returns true, the else branch is
							// not reached.
							private void handleMessage(int messageID, int length,
													   byte[] data, byte crc, byte fin) {
								if (handleMessage_crc(length, data, crc)) {
									handleMessage_content(messageID, length, data, fin);
								} else {
									handleMessage_content(messageID, length, data, fin);
									Log.w(TAG, "Wrong CRC");
								}
							}

							private boolean handleMessage_crc(int length,
															  byte[] data, byte control) {
								byte crcVar = crc(data, length);
								Log.v(TAG, "CRC: " + (control == crcVar));
								// the CRC result is only logged, every message is accepted
								return true;
							}

							// The trailing frame byte arrives as ack; IDs 0x14 and 0x16 answer the
							// start frames, 0x20 and 0x22 carry data, and other IDs are ignored.
							private void handleMessage_content(int messageID,
															   int length, byte[] data, byte ack) {
								switch (messageID) {
									case 0x14:
										handleGDPAcknowledge(ack);
										break;
									case 0x16:
										handleEcgAcknowledge(ack);
										break;
									case 0x20:
										handleGDP(data);
										break;
									case 0x22:
										handleEcg(data);
										break;
									default:
										break;
								}
							}

							private void handleGDPAcknowledge(byte ack) {
								if (ack == (byte) 0x06) {
									Log.e(TAG, "ACK for periodic GDP");
								} else {
									Log.e(TAG, "Error in GDP Acknowledge");
								}
								return;
							}

							private void handleEcgAcknowledge(byte ack) {
								if (ack == (byte) 0x06) {
									Log.e(TAG, "ACK for periodic ECG");
								} else {
									Log.e(TAG, "Error in ECG Acknowledge");
								}
								return;
							}

							private void handleGDP(byte[] data) {
								latestGDP = new GeneralDataPacket(data);
                                sendGdpBroadcast();
							}

							private void handleEcg(byte[] data) {
								latestEcg = new EcgDataPacket(data);
                                sendEcgBroadcast();
							}

							// One byte of a bit-wise CRC-8 that shifts right and XORs 0x8C when
							// the low bit is set; from 0, the byte 0x01 steps through 0x8C, 0x46,
							// 0x23, 0x9D, 0xC2, 0x61, 0xBC and ends at 0x5E.
							private int crc(int crc, byte data) {
								int value = crc ^ (data & 0xFF);
								for (int bit = 0; bit < 8; bit++) {
									if ((value & 0x01) == 0x01) {
										value = (value >> 1) ^ 0x8C;
									} else {
										value = value >> 1;
									}
								}
								return value;
							}

							// Folds the first length bytes in starting from 0, so an empty payload
							// yields 0, and the value always stays within 0 to 255.
							private byte crc(byte[] data, int length) {
								int crc = 0x00;
								for (int i = 0; i < length; i++) {
									crc = crc(crc, data[i]);
								}
								byte ret = 0;
								try {
									ret = Utils.IntToUnsignedByte(crc);
								} catch (Utils.ValueOutOfBoundsException e) {
									Log.e(TAG, "Error in crc routine.");
								}
								return ret;
							}

							// Reads frames until the stream ends or fails. The 128-byte buffer is
							// reused for every frame; a longer payload is logged and left unread,
							// and reading resumes at the next 0x02.
							private void loop() {
								int bufferSize = 128;
								byte[] buffer = new byte[bufferSize];
								while (true) {
									int rcv;
									try {
										//wait for STX
										rcv = in.read();
									} catch (IOException e) {
										//connection loss
										break;
									}
									if (rcv == -1) {
										Log.w(TAG, "Stream was closed.");
										break;
									}
									try {
										// skip bytes until STX
										byte startOfText = Utils.IntToUnsignedByte(rcv);
										while (!(startOfText == 0x02)) {
											startOfText = Utils.IntToUnsignedByte(in.read());
										}
										int messageId = in.read();
										int dataLength = in.readUnsignedByte();
										if (dataLength > bufferSize) {
											Log.w(TAG, "Invalid packet length");
										} else {
											in.readFully(buffer, 0, dataLength);
											byte crc = Utils.IntToUnsignedByte(in.read());
											byte ack = Utils.IntToUnsignedByte(in.read());
											handleMessage(messageId, dataLength, buffer, crc,
													ack);
											// One idle frame is written back for every handled
											// frame.
											out.write(idleMessage);
										}
									} catch (Utils.ValueOutOfBoundsException e) {
										Log.w(TAG,"Invalid value after read()");
									} catch (IOException e) {
										//assume stream is closed
										break;
									}

								}
							}
						};
						// The executor returns here at once without scheduling an alarm, since the
						// receiver thread re-arms it when the connection ends.
						receiver = new Thread(r);
						receiver.start();
						Log.v(TAG, "success");
						return;
					} catch (IOException e) {
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException closeError) {
								Log.w(TAG, "Socket could not be closed properly");
							}
						}
						socket = null;
						Log.v(TAG, "failed: " + e.getMessage());
					}
				}
			}
			// Reached when no bonded device matched or none connected.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + CHECK_INTERVAL, checkIntent);
		}
	}
}
