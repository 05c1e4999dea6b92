package de.rallenia.androidutils.bluetooth.sensors.sensorServices.zephyr.bioharness3;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScratchDbgTest {
	@Test
	public void dbg() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("DBG uncaught " + t); e.printStackTrace(System.out); });
		ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();
		service.withIntent(new Intent(app, SensorService.class).setAction(SensorService.ACTION_START)).startCommand(0, 0);
		java.util.concurrent.TimeUnit.MILLISECONDS.sleep(1000);
		System.out.println("DBG started " + shadowOf(app).peekNextStartedService());
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getName().startsWith("pool")) { System.out.println("DBG thread " + e.getKey()); for (StackTraceElement s : e.getValue()) System.out.println("DBG   " + s); }
		}
	}
}
