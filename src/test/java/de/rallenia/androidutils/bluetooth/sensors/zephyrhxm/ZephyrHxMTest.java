/*
 * Tests the ZephyrHxM sensor against the HxmDevice stub strap under Robolectric, checking the
 * order of the callbacks it raises. Before each test, connect() builds the sensor with the
 * Recorder as its constructor listener, registers the Recorder again as an HRV listener, starts it
 * and waits until the strap reports the link up. Each test then sends frames through the strap or
 * closes it, and reads the Recorder's event strings one by one. Because both listener roles write
 * to one queue, a test can check that probing, update and hrv events arrive in that order. After
 * each test, disconnect() stops the sensor and closes the strap.
 */
package de.rallenia.androidutils.bluetooth.sensors.zephyrhxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import de.rallenia.androidutils.bluetooth.sensors.HRV.HRVListener;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubs.HxmDevice;

@RunWith(RobolectricTestRunner.class)
public class ZephyrHxMTest {

	/** Writes down every event it gets, in order. */
	static class Recorder implements OnHeartrateUpdateListener, HRVListener {
		/**
		 * Blocking queue, so the test thread can wait for events that the sensor adds from its own
		 * threads.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		/**
		 * Read on the sensor's callback thread when onConnectionFailure runs, so it is volatile;
		 * the tests flip it between connection attempts.
		 */
		volatile boolean retry = false;

		String next() throws InterruptedException {
			// Returns null after five seconds, so a missing event fails the following assertEquals
			// instead of hanging the test.
			return events.poll(5, TimeUnit.SECONDS);
		}

		@Override
		public void onUpdate(int heartRate, int batteryLevel, int heartBeatCount, int[] heartBeatTime,
				int distance, int speed, int strides, int cadence) {
			// Only heart rate, battery, beat count and the beat array are recorded. The tests
			// expect that array to hold intervals between beats rather than the raw beat times
			// sent.
			events.add("update " + heartRate + " " + batteryLevel + " " + heartBeatCount + " "
					+ Arrays.toString(heartBeatTime));
		}

		@Override
		public void onUpdate(int[] rrIntervals) {
			events.add("hrv " + Arrays.toString(rrIntervals));
		}

		@Override
		public void onDisconnected() {
			events.add("disconnected");
		}

		@Override
		public boolean onConnectionFailure(int times) {
			events.add("failure " + times);
			// This answer decides whether the sensor tries to connect again.
			return retry;
		}

		@Override
		public void onErrornousFrame() {
			events.add("errornous frame");
		}

		@Override
		public void onProbingSucceeded() {
			events.add("probing succeeded");
		}

		@Override
		public void onProbingFailed() {
			events.add("probing failed");
		}
	}

	private HxmDevice strap;
	private ZephyrHxM hxm;
	private final Recorder recorder = new Recorder();

	@Before
	public void connect() {
		strap = new HxmDevice();
		hxm = new ZephyrHxM(RuntimeEnvironment.getApplication(), strap.getDevice(), recorder);
		hxm.registerListener(recorder);
		assertTrue(hxm.start());
		// The strap itself must see the link come up, not just the sensor report success.
		assertTrue(strap.awaitLink(true, 5000));
	}

	@After
	public void disconnect() {
		hxm.stop();
		strap.close();
	}

	/** Beat times newest first, interval ms apart, starting at newest (mod 65536). */
	private static int[] beatTimes(int newest, int interval) {
		// Fifteen times give fourteen differences. For example, beatTimes(30000, 833) yields
		// 30000, 29167, 28334 and so on.
		int[] times = new int[15];
		for (int i = 0; i < 15; i++)
			times[i] = (newest - i * interval) & 0xFFFF;
		return times;
	}

	/** The 14 intervals all of one length, then 0. */
	private static String intervals(int interval) {
		int[] rr = new int[15];
		// The fifteenth slot stays 0 because the oldest time has no older one to subtract from.
		// For example, intervals(833) is fourteen 833s followed by 0.
		Arrays.fill(rr, 0, 14, interval);
		return Arrays.toString(rr);
	}

	@Test
	public void heartRateBatteryBeatsAndIntervalsReachTheListeners() throws Exception {
		// A good first frame first reports probing succeeded, then the update, then the hrv event
		// with the same intervals.
		strap.send(72, 90, 10, beatTimes(30000, 833));
		assertEquals("probing succeeded", recorder.next());
		assertEquals("update 72 90 10 " + intervals(833), recorder.next());
		assertEquals("hrv " + intervals(833), recorder.next());

		hxm.stop();
		// Stopping the sensor must also drop the strap's link.
		assertTrue(strap.awaitLink(false, 5000));
	}

	@Test
	public void aStrapWhoseNameIsNotKnownYetFailsProbing() throws Exception {
		// A shadow device created without a name, so start() returns false and reports probing
		// failed.
		ZephyrHxM nameless = new ZephyrHxM(RuntimeEnvironment.getApplication(),
				ShadowBluetoothDevice.newInstance("00:07:80:65:43:21"), recorder);
		assertFalse(nameless.start());
		assertEquals("probing failed", recorder.next());
	}

	@Test
	public void lostStrapIsReportedAndRetriedOnlyWhileAListenerAsksFor() throws Exception {
		// switched off, the strap takes no new link; the recorder asks to retry
		recorder.retry = true;
		// Closing the strap drops the link. Each failed reconnect raises failure with a rising
		// count while retry stays true.
		strap.close();
		assertEquals("disconnected", recorder.next());
		assertEquals("failure 1", recorder.next());
		assertEquals("failure 2", recorder.next());

		// the recorder's false ends the link: the HRV adapter that the constructor adds has no say
		hxm.stop();
		recorder.retry = false;
		// A fresh sensor, started while the strap is closed and the Recorder answers false, may
		// report only one failure.
		hxm = new ZephyrHxM(RuntimeEnvironment.getApplication(), strap.getDevice(), recorder);
		assertTrue(hxm.start());
		assertEquals("failure 1", recorder.next());
		// a second try would come a second later
		assertNull(recorder.events.poll(1500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void hrvListenersHearASensorBuiltAsTheSensorDialogBuildsIt() throws Exception {
		hxm.stop();
		assertTrue(strap.awaitLink(false, 5000));
		// With the no-argument constructor and setInitials, the Recorder is only an HRV listener.
		// Its first event is therefore the hrv event, with no probing or update events before it.
		hxm = new ZephyrHxM();
		hxm.setInitials(RuntimeEnvironment.getApplication(), strap.getDevice());
		hxm.registerListener(recorder);
		assertTrue(hxm.start());
		strap.send(72, 90, 10, beatTimes(30000, 833));
		assertEquals("hrv " + intervals(833), recorder.next());
	}

	@Test
	public void framesResyncAfterASkippedByteAndCountsAndTimesUnwrap() throws Exception {
		// A beat count of 250 sits just below the 8-bit wrap at 256.
		strap.send(60, 80, 250, beatTimes(30000, 1000));
		assertEquals("probing succeeded", recorder.next());
		assertEquals("update 60 80 250 " + intervals(1000), recorder.next());
		recorder.next();

		// a byte of a frame lost on the way: that frame is dropped, the next one is found
		byte[] lost = HxmDevice.frame(61, 80, 251, beatTimes(31000, 1000));
		// The copy leaves out byte 20 of the 60-byte frame, making it 59 bytes. The sensor must
		// drop this frame and find the start of the next one.
		byte[] skipped = new byte[59];
		System.arraycopy(lost, 0, skipped, 0, 20);
		System.arraycopy(lost, 21, skipped, 20, 39);
		strap.send(skipped);
		// beat number 3 after 250 has wrapped; the times wrap at 65536 between the newest two
		int[] times = beatTimes(100, 900);
		strap.send(62, 80, 3, times);
		assertEquals("errornous frame", recorder.next());
		// Count 3 after 250 unwraps to 3 + 256 = 259. The interval across the time wrap is 100 -
		// 64736 + 65536 = 900.
		assertEquals("update 62 80 259 " + intervals(900), recorder.next());
		// Discards the hrv event that follows the update.
		recorder.next();

		byte[] badCrc = HxmDevice.frame(63, 80, 4, times);
		// Flipping one bit of byte 58 makes the frame fail its check, which is reported as an
		// errornous frame once probing has succeeded.
		badCrc[58] ^= 1;
		strap.send(badCrc);
		assertEquals("errornous frame", recorder.next());
	}

	@Test
	public void silentStrapFailsProbingAfterFourSecondsAndIsDropped() throws Exception {
		// the timeout is posted on the main Looper once the link is up; the Looper's clock stands still
		long due = SystemClock.uptimeMillis() + 4000;
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < due
				&& System.currentTimeMillis() < end)
			Thread.sleep(5);
		// With the Looper's clock paused, 3999 ms must not fire the timeout and the extra 1 ms
		// must fire it, which pins the delay at exactly 4000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
		assertNull(recorder.events.poll());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("probing failed", recorder.events.poll());
		assertTrue(strap.awaitLink(false, 5000));
	}

	@Test
	public void badFirstFrameFailsProbingAndDropsTheLinkUntilStartedAgain() throws Exception {
		byte[] badCrc = HxmDevice.frame(72, 90, 10, beatTimes(30000, 833));
		badCrc[58] ^= 1;
		// A bad first frame counts as a failed probe, not an errornous frame, and the link is
		// dropped.
		strap.send(badCrc);
		assertEquals("probing failed", recorder.next());
		assertTrue(strap.awaitLink(false, 5000));

		// After a failed probe, start() can be called again and brings the link back up.
		assertTrue(hxm.start());
		assertTrue(strap.awaitLink(true, 5000));
	}
}
