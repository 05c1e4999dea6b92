/*
 * Robolectric tests of the sensor dialog activity. It is launched with a Data object that lists
 * bonded devices and a sensor. The main test drives the enable toggle and checks the values shown
 * from a stub strap. It then checks that OK leaves the link running, while Cancel on a second
 * dialog stops it. A launch without data must show an error toast and finish.
 */
package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.bluetooth.sensors.zephyrhxm.ZephyrHxM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HxmDevice;

@RunWith(RobolectricTestRunner.class)
public class UniversalSensorDialogTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void connectsTheChosenStrapShowsItsValuesAndReturnsOkOrCancel() throws Exception {
		// Try-with-resources closes the stub strap whatever the outcome.
		try (HxmDevice strap = new HxmDevice()) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Adds a second bonded device next to the existing ones; the spinner later holds only
			// the strap, so the dialog must filter the extra device out.
			Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
			bonded.add(ShadowBluetoothDevice.newInstance("E0:D7:BA:00:00:01"));
			shadowOf(adapter).setBondedDevices(bonded);
			List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
			ZephyrHxM hxm = new ZephyrHxM();
			Data data = new Data(devices, null, null, hxm, true);

			ActivityController<UniversalSensorDialog> controller = Robolectric
					.buildActivity(UniversalSensorDialog.class, UniversalSensorDialog.createIntent(app, data))
					.create();
			UniversalSensorDialog dialog = controller.get();
			// the toggle is off limits until the spinner, once laid out, reports a selected device
			assertFalse(dialog.findViewById(R.id.sensorDeviceEnableToggle).isEnabled());
			// Running the lifecycle and idling the main looper lets layout and the spinner's
			// selection callback run, which enables the toggle.
			controller.start().postCreate(null).resume().visible();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.findViewById(R.id.sensorDeviceEnableToggle).isEnabled());
			Spinner spinner = (Spinner) dialog.findViewById(R.id.sensorDeviceSpinner);
			assertEquals(1, spinner.getCount());
			assertEquals(strap.getDevice(), spinner.getSelectedItem());
			// OK stays disabled until the toggle has started a connection.
			assertFalse(dialog.findViewById(R.id.button_sensorOk).isEnabled());

			dialog.findViewById(R.id.sensorDeviceEnableToggle).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog progress = ShadowDialog.getLatestDialog();
			// A progress dialog shows while the connection is pending.
			assertTrue(progress.isShowing());
			assertTrue(dialog.findViewById(R.id.button_sensorOk).isEnabled());

			// The first and third values come back below as heart rate 72 and heart beat number
			// 10.
			strap.send(72, 90, 10, 30000, 29167);
			EditText value1 = (EditText) dialog.findViewById(R.id.edit_sensorInfo1);
			// Data arrives on another thread, so the test polls for up to five seconds of real
			// time while idling the main looper.
			long end = System.currentTimeMillis() + 5000;
			while (!value1.getText().toString().equals("72") && System.currentTimeMillis() < end) {
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("Heart Rate", ((TextView) dialog.findViewById(R.id.text_sensorInfo1)).getText().toString());
			assertEquals("72", value1.getText().toString());
			assertEquals("Heart Beat #", ((TextView) dialog.findViewById(R.id.text_sensorInfo2)).getText().toString());
			assertEquals("10", ((EditText) dialog.findViewById(R.id.edit_sensorInfo2)).getText().toString());
			// The first data closes the progress dialog and shows the connected toast.
			assertFalse(progress.isShowing());
			assertEquals(app.getString(R.string.sensorConnected), ShadowToast.getTextOfLatestToast());

			dialog.findViewById(R.id.button_sensorOk).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
			assertTrue(dialog.isFinishing());
			// After OK the link is still up.
			assertTrue(strap.awaitLink(true, 0));

			// opened again on the same data, Cancel stops the running strap
			UniversalSensorDialog again = Robolectric
					.buildActivity(UniversalSensorDialog.class, UniversalSensorDialog.createIntent(app, data))
					.setup().get();
			again.findViewById(R.id.button_sensorCancel).performClick();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
			assertTrue(again.isFinishing());
			// Cancel returns RESULT_CANCELED, and the link must drop within five seconds.
			assertTrue(strap.awaitLink(false, 5000));
		}
	}

	@Test
	public void startedWithoutItsDataToastsAndFinishes() {
		// A plain intent without the data bundle.
		UniversalSensorDialog dialog = Robolectric
				.buildActivity(UniversalSensorDialog.class, new Intent(app, UniversalSensorDialog.class))
				.create().get();
		assertEquals(app.getString(R.string.errorNoCreateIntent), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}
}
