package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stands in for a Zephyr BioHarness 3 chest belt, the device that bioharness3.SensorService reads.
 * It plays the device on Robolectric's Bluetooth shadows: a bonded device with the given address
 * and the RFCOMM socket the app gets for it (the shadow hands out one socket). On that socket it
 * reads the app's messages, answers the enable commands for General Data (0x14) and ECG (0x16)
 * packets with an ACK, and sends General Data Packets (0x20) and ECG packets (0x22) encoded from
 * the values it is given, each message in one write. Frame: STX 0x02, ID, DLC, payload, CRC-8
 * over the payload (Dallas/Maxim), ETX 0x03 or ACK 0x06; payload fields little-endian. When the
 * app closes the socket, or goAway() is called, it ends the stream as a lost link does.
 */
public final class BioHarnessDevice {

	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int GENERAL_DATA = 0x20;
	private static final int ECG = 0x22;

	private final BluetoothSocket socket;
	private final List<String> commands = new CopyOnWriteArrayList<>();
	private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
	private volatile boolean gone = false;
	private boolean generalDataEnabled = false;
	private boolean ecgEnabled = false;
	private int sequence = 0;

	public BioHarnessDevice(String address) throws IOException {
		ShadowBluetoothDevice.reset();
		socket = bond(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
		Thread thread = new Thread(this::run, "BioHarness 3 " + address);
		thread.setDaemon(true);
		thread.start();
	}

	/** A copy of the messages the app has sent so far, each as hex bytes like "02 23 00 00 03". */
	public List<String> commands() {
		return new ArrayList<>(commands);
	}

	public void sendGeneralData(int heartRate, float respirationRate, float skinTemperature, int posture,
			int batteryLevel, boolean worn) {
		// Payload bytes that are not written here stay 0.
		byte[] payload = new byte[53];
		stamp(payload);
		put2(payload, 9, heartRate);
		put2(payload, 11, Math.round(respirationRate * 10));
		put2(payload, 13, Math.round(skinTemperature * 10));
		put2(payload, 15, posture);
		for (int offset = 17; offset <= 27; offset += 2) {
			put2(payload, offset, 0xFFFF); // activity, peak acceleration, voltage, breathing, ECG: not measured
		}
		for (int offset = 29; offset <= 39; offset += 2) {
			put2(payload, offset, 0x8000); // signed acceleration minima and peaks: not measured
		}
		put2(payload, 43, 0xFFFF); // GSR: not measured
		put2(payload, 51, (worn ? 0x8000 : 0) | batteryLevel);
		outgoing.add(frame(GENERAL_DATA, payload, 0x03));
	}

	/** Sends 63 samples of 10 bits, packed least significant bit first. */
	public void sendEcg(int[] samples) {
		byte[] payload = new byte[88];
		stamp(payload);
		for (int i = 0; i < samples.length; i++) {
			int bit = i * 10;
			int shifted = (samples[i] & 0x3FF) << (bit % 8);
			payload[9 + bit / 8] |= (byte) shifted;
			payload[10 + bit / 8] |= (byte) (shifted >> 8);
		}
		outgoing.add(frame(ECG, payload, 0x03));
	}

	/** The belt is switched off or out of range: the link ends. */
	public void goAway() {
		gone = true;
	}

	/** Sequence number and the device clock: year, month, day, milliseconds of the day. */
	private void stamp(byte[] payload) {
		LocalDateTime now = LocalDateTime.now();
		payload[0] = (byte) sequence++;
		put2(payload, 1, now.getYear());
		payload[3] = (byte) now.getMonthValue();
		payload[4] = (byte) now.getDayOfMonth();
		int millis = (int) (now.toLocalTime().toNanoOfDay() / 1000000);
		put2(payload, 5, millis);
		put2(payload, 7, millis >> 16);
	}

	/** A device with the address, added to the adapter's bonded devices. */
	static BluetoothDevice bond(String address) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	private static void put2(byte[] payload, int offset, int value) {
		payload[offset] = (byte) value;
		payload[offset + 1] = (byte) (value >> 8);
	}

	private static byte[] frame(int id, byte[] payload, int last) {
		byte[] message = new byte[payload.length + 5];
		message[0] = 0x02;
		message[1] = (byte) id;
		message[2] = (byte) payload.length;
		System.arraycopy(payload, 0, message, 3, payload.length);
		message[payload.length + 3] = crc8(message, 3, payload.length + 3);
		message[payload.length + 4] = (byte) last;
		return message;
	}

	/** CRC-8 (Dallas/Maxim: reflected polynomial 0x8C, start 0) over bytes[from] to bytes[to - 1]. */
	static byte crc8(byte[] bytes, int from, int to) {
		int crc = 0;
		for (int i = from; i < to; i++) {
			crc ^= bytes[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
			}
		}
		return (byte) crc;
	}

	private void run() {
		ShadowBluetoothSocket shadow = shadowOf(socket);
		InputStream fromApp = shadow.getOutputStreamSink();
		OutputStream toApp = shadow.getInputStreamFeeder();
		boolean connected = false;
		try {
			// Queued packets go out strictly in order, so a packet of a stream not yet enabled
			// holds back every packet behind it.
			while (!gone && (socket.isConnected() || !connected)) {
				connected |= socket.isConnected();
				byte[] next = outgoing.peek();
				if (fromApp.available() > 0) {
					receive(fromApp, toApp);
				} else if (next != null && (next[1] == GENERAL_DATA ? generalDataEnabled : ecgEnabled)) {
					toApp.write(outgoing.remove());
					toApp.flush();
				} else {
					Thread.sleep(5);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the app's side of the link is gone
		}
		try {
			toApp.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Reads one whole message of the app and answers the enable commands. */
	private void receive(InputStream fromApp, OutputStream toApp) throws IOException {
		// The stub checks neither the CRC nor the closing byte of a message from the app, and it
		// skips a stray leading byte one at a time.
		if (fromApp.read() != 0x02) {
			return;
		}
		int id = fromApp.read();
		byte[] payload = new byte[fromApp.read()];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) fromApp.read();
		}
		int crc = fromApp.read();
		int last = fromApp.read();
		StringBuilder hex = new StringBuilder(String.format("%02X %02X %02X", 0x02, id, payload.length));
		for (byte b : payload) {
			hex.append(String.format(" %02X", b));
		}
		commands.add(hex.append(String.format(" %02X %02X", crc, last)).toString());
		// Only the two enable commands are answered; any other message is recorded and gets no
		// reply.
		if (id == 0x14 || id == 0x16) {
			boolean enable = payload.length > 0 && payload[0] == 1;
			if (id == 0x14) {
				generalDataEnabled = enable;
			} else {
				ecgEnabled = enable;
			}
			toApp.write(frame(id, new byte[0], 0x06));
			toApp.flush();
		}
	}
}
