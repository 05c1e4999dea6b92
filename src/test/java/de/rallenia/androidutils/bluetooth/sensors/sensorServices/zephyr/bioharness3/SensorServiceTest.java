/*
 * Robolectric tests that drive SensorService through start commands against a stub device.
 * Robolectric only records the intents the service starts for itself, so the tests hand those back
 * through the ServiceController. The service reads on its own threads, so every check polls with
 * await while idling the main looper to deliver broadcasts to a Recorder. Covered are the data
 * flow, resends, connection loss and retry, a message split across reads, and a missing adapter.
 */
package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import stubs.BioHarnessDevice;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

	/**
	 * Action of the intent the service starts itself after ACTION_START, as startAndCheck relies
	 * on.
	 */
	private static final String CHECK = "de.rallenia.androidutils.bluetooth.sensors.sensorService.check";
	/**
	 * Command the stub is expected to receive after every message the service reads.
	 */
	private static final String LIFESIGN = "02 23 00 00 03";

	/**
	 * Receiver that only records what the service broadcasts, for the tests to assert on.
	 */
	private static class Recorder extends SensorServiceBroadcastReceiver {
		final List<GeneralDataPacket> generalData = new ArrayList<>();
		final List<EcgDataPacket> ecg = new ArrayList<>();
		final List<String> errors = new ArrayList<>();
		int losses = 0;

		Recorder(Context context) {
			super(context);
		}

		@Override
		public void onConnectionLoss() {
			losses++;
		}

		@Override
		public void onUpdate(GeneralDataPacket packet) {
			generalData.add(packet);
		}

		@Override
		public void onUpdate(EcgDataPacket packet) {
			ecg.add(packet);
		}

		@Override
		public void onError(String description) {
			errors.add(description);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private ServiceController<SensorService> service;

	/** The service works on its own threads; broadcasts arrive on the main looper. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 500 && !met; i++) {
			TimeUnit.MILLISECONDS.sleep(10); // Thread.sleep would only move Robolectric's clock
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	/**
	 * Calls onStartCommand directly with startId 0 instead of going through startService.
	 */
	private void command(String action) {
		service.withIntent(new Intent(app, SensorService.class).setAction(action)).startCommand(0, 0);
	}

	/** The next intent the service was started with (startService, PendingIntent) of the action. */
	private Intent started(String action) throws InterruptedException {
		Intent[] started = new Intent[1];
		await(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null && !action.equals(next.getAction())) {
			}
			return (started[0] = next) != null;
		});
		return started[0];
	}

	private void deliverStarted(String action) throws InterruptedException {
		service.withIntent(started(action)).startCommand(0, 0);
	}

	private void startAndCheck() throws InterruptedException {
		// Creates the service, starts it and delivers the check that the start scheduled.
		service = Robolectric.buildService(SensorService.class).create();
		command(SensorService.ACTION_START);
		deliverStarted(CHECK);
	}

	@Test
	public void monitorBroadcastsEachPacketOnceUntilStoppedForGood() throws Exception {
		BioHarnessDevice device = new BioHarnessDevice("E0:D7:BA:00:00:01");
		Recorder receiver = new Recorder(app);
		startAndCheck();
		// The first two recorded commands are the ones the service sends after connecting.
		await(() -> device.commands().size() >= 2);
		assertEquals(Arrays.asList("02 14 01 01 5E 03", "02 16 01 01 5E 03"), device.commands().subList(0, 2));

		int[] samples = new int[63];
		for (int i = 0; i < samples.length; i++) {
			// Keeps each sample within the 10-bit range 0..1023; for example, i = 4 gives 1324 %
			// 1024 = 300.
			samples[i] = (i * 331) % 1024;
		}
		device.sendGeneralData(72, 15.2f, 34.5f, -20, 85, true);
		device.sendEcg(samples);
		// Only the ECG is awaited; the general packet was sent first and must already be broadcast
		// by then.
		await(() -> receiver.ecg.size() == 1);
		assertEquals(1, receiver.generalData.size());
		GeneralDataPacket packet = receiver.generalData.get(0);
		assertEquals(72, packet.getHeartRate());
		assertEquals(15.2f, packet.getRespirationRate(), 0.001f);
		assertEquals(34.5f, packet.getSkinTemperature(), 0.001f);
		assertEquals(-20, packet.getPosture());
		assertEquals(85, packet.getBatteryLevel());
		assertTrue(packet.isWorn());
		assertArrayEquals(samples, receiver.ecg.get(0).getSamples());
		// a lifesign after each message: the two answers, the GDP and the ECG packet; every CRC agrees
		await(() -> device.commands().size() == 6);
		assertEquals(Collections.nCopies(4, LIFESIGN), device.commands().subList(2, 6));
		// Four log lines saying the CRC matched, one per received message.
		assertEquals(4, ShadowLog.getLogsForTag("SensorService").stream().filter(log -> log.msg.equals("CRC: true")).count());

		// The resend is only scheduled as a started intent, so it is handed back in the next line.
		// Only the general packet is broadcast again; the ECG count stays 1.
		SensorService.resendLatest(app);
		deliverStarted(SensorService.ACTION_RESEND);
		await(() -> receiver.generalData.size() == 2);
		assertEquals(72, receiver.generalData.get(1).getHeartRate());
		assertEquals(1, receiver.ecg.size());

		device.goAway();
		// A loss is broadcast and a retry alarm is set.
		await(() -> receiver.losses == 1 && alarms.peekNextScheduledAlarm() != null);
		// the retry alarm finds the belt back in range; then the app stops the monitor
		BioHarnessDevice back = new BioHarnessDevice("E0:D7:BA:00:00:01");
		// A new stub with the same address stands in for the returning device, and the alarm's
		// saved intent is delivered as the retry.
		service.withIntent(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 0);
		await(() -> back.commands().size() >= 2);
		command(SensorService.ACTION_STOP);
		// Stopping a connected monitor is broadcast as a second loss.
		await(() -> receiver.losses == 2);
		TimeUnit.MILLISECONDS.sleep(200); // stop() joins the receiver thread, which re-arms the retry as it ends
		// After the wait, no retry alarm may remain, so a stop for good leaves nothing scheduled.
		assertEquals(Collections.emptyList(), alarms.getScheduledAlarms());
	}

	@Test
	public void aMessageArrivingInPiecesIsReadWholeAndAStreamEndingInsideOneIsALoss() throws Exception {
		BluetoothDevice belt = ShadowBluetoothDevice.newInstance("E0:D7:BA:00:00:02");
		// The shadow adapter lists this device as bonded, so the service connects to it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(belt));
		BluetoothSocket socket = belt.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// Bytes written here are what the socket's input stream delivers to the service.
		OutputStream air = shadowOf(socket).getInputStreamFeeder();
		Recorder receiver = new Recorder(app);
		startAndCheck();
		byte[] message = DataPacketsTest.bytes("02 20 35 " + DataPacketsTest.GENERAL_DATA + " 5D 03");
		// Sends only the first 20 bytes of the framed message.
		air.write(message, 0, 20);
		air.flush(); // wakes the reader, which then has only part of the payload
		TimeUnit.MILLISECONDS.sleep(100);
		air.write(message, 20, message.length - 20);
		// Two more bytes start another message, and closing ends the stream inside it.
		air.write(new byte[] { 0x02, 0x20 });
		air.close();
		await(() -> receiver.losses == 1);
		// Exactly one packet despite the split read, then a loss for the cut message.
		assertEquals(1, receiver.generalData.size());
		assertEquals(85, receiver.generalData.get(0).getBatteryLevel());
	}

	@Test
	public void withoutAdapterReceiversGetTheErrorAndTheServiceDoesNotCrash() throws Exception {
		// With no adapter the service must report errors instead of throwing.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from any thread that dies; the previous handler is restored in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Recorder receiver = new Recorder(app);
			startAndCheck();
			// the service runs one action after the other: once a later start has sent its check, the check has run
			command(SensorService.ACTION_START);
			started(CHECK);
			// The first of the three errors must name the missing adapter, and no thread may have
			// died.
			await(() -> receiver.errors.size() == 3);
			assertEquals("Could not get default bluetooth adapter.", receiver.errors.get(0));
			assertEquals(Collections.emptyList(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
