/*
 * Tests SensorAdapter, OrientationListener and SensorRecorder against Robolectric's shadow
 * location and sensor managers, and holds the static helpers the other tests use to reset
 * singletons, build fixes and inject GPS and compass events. A fix goes through the shadow
 * LocationManager and reaches listeners once the main looper idles; a compass reading is an
 * accelerometer event followed by a magnetic one. The class registers itself as location and
 * orientation listener, records what arrives, and checks that the adapter unregisters from the
 * system services once its last listener leaves.
 */
package de.rallenia.androidutils.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.sensors.orientation.OrientationChangedListener;
import de.rallenia.androidutils.sensors.orientation.OrientationListener;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorAdapterTest implements SensorLocationListener, SensorOrientationListener {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Location> fixes = new ArrayList<Location>();
	private final List<Float> yaws = new ArrayList<Float>();

	/** The singletons outlive a test's application. */
	public static void resetSingletons(Context context) throws Exception {
		// Nulling the static instance fields makes getInstance build new objects bound to the
		// current test's application; both classes must keep a field named instance, or
		// getDeclaredField throws and every test calling this fails in setup.
		for (Class<?> c : new Class<?>[] { SensorAdapter.class, Routing.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager starts with no sensors, so these two are added for the adapter
		// and for sendCompassEast's getDefaultSensor lookups.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/** A flat phone in a field whose north lies along the phone's -x axis: its top points east. */
	public static void sendCompassEast(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		float[][] values = { { 0, 0, 9.81f }, { -20, 0, -40 } };
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD };
		for (int i = 0; i < 2; i++) {
			// The main looper clock advances 20 ms before each event, so each reading arrives at a
			// later time than the one before.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensorManager.getDefaultSensor(types[i])).setValues(values[i]).build());
		}
	}

	public static void sendFix(Context context, Location fix) {
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// simulateLocation queues the delivery on the main looper; idling it here means listeners
		// have the fix when sendFix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Location fix(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Before
	public void setUp() throws Exception {
		resetSingletons(context);
	}

	@Override
	public void onLocationChanged(Location location) {
		fixes.add(location);
	}

	@Override
	public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy) {
		yaws.add(yaw);
	}

	@Test
	public void passesFixesAndCompassOnUntilTheLastListenerLeaves() {
		SensorAdapter adapter = SensorAdapter.getInstance(context);
		adapter.addLocationListener(this);
		adapter.addOrientationListener(this);
		sendFix(context, fix(52.5, 13.4));
		sendCompassEast(context);
		assertEquals(1, fixes.size());
		assertEquals(52.5, fixes.get(0).getLatitude(), 1e-9);
		// the accelerometer spoke first: without a magnetic reading there is no yaw to pass on
		assertEquals(1, yaws.size());
		assertEquals(90, yaws.get(0), 0.5);

		adapter.removeLocationListener(this);
		adapter.removeOrientationListener(this);
		// Any yaw that arrives after the listeners are removed would raise this count.
		int heard = yaws.size();
		sendFix(context, fix(52.6, 13.4));
		sendCompassEast(context);
		assertEquals(1, fixes.size());
		assertEquals(heard, yaws.size());
		// Removing the last orientation listener must also unregister the adapter from the sensor
		// manager.
		assertTrue(shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	@Test
	public void orientationListenersMayLeaveInTheirOwnCallback() {
		OrientationListener orientation = new OrientationListener(context, 0);
		// Each of the two listeners removes itself from inside its own callback; both must still
		// get the one compass reading, so dispatch has to tolerate the list changing while it
		// runs.
		for (int i = 0; i < 2; i++) {
			orientation.addListener(new OrientationChangedListener() {
				@Override
				public void onOrientationChanged(float azimuth, float pitch, float roll, float inc) {
					yaws.add(azimuth);
					orientation.removeListener(this);
				}

				@Override
				public void onAccuracyChanged(int accuracy) {
				}
			});
		}
		sendCompassEast(context);
		assertEquals(2, yaws.size());
	}

	@Test
	public void recorderWritesTabSeparatedLinesWhileRecording() throws Exception {
		File file = new File(folder.getRoot(), "rec/sensors.csv");
		SensorRecorder recorder = new SensorRecorder(context);
		// The rec folder does not exist yet, so starting a recording must create it.
		recorder.startRecording(file, 5);
		sendFix(context, fix(52.5, 13.4));
		sendCompassEast(context);
		long end = System.currentTimeMillis() + 5000;
		// Lines are written off the test thread, so the test polls for at least three lines,
		// giving up after 5 seconds.
		while (Files.readAllLines(file.toPath()).size() < 3 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		recorder.stopRecording();
		// A file length unchanged across 50 ms after stopRecording shows that writing has stopped.
		Thread.sleep(50);
		long size = file.length();
		Thread.sleep(50);
		assertEquals(size, file.length());

		List<String> lines = Files.readAllLines(file.toPath());
		// A limit of -1 keeps trailing empty fields, so an empty last column still counts towards
		// the 13.
		String[] fields = lines.get(lines.size() - 1).split("\t", -1);
		assertEquals(13, fields.length);
		assertEquals("2", fields[0]);
		assertEquals("gps", fields[2]);
		assertEquals(52.5, Double.parseDouble(fields[3]), 1e-9);
		assertEquals(90, Float.parseFloat(fields[8]), 0.5);
		assertEquals("", fields[12]);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Stopping the recording also unregisters it from location updates.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}
}
