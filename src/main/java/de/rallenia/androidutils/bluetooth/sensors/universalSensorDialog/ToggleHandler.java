package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.bluetooth.BluetoothDevice;
import android.widget.CompoundButton;

import de.rallenia.androidutils.bluetooth.sensors.Sensor;

/**
 * Listener für die {@link CompoundButton.OnCheckedChangeListener}s auf den ToggleButton
 * 'Verbinden' im {@link UniversalSensorDialog}.
 * Verwaltet Anfragen bzgl. des An-/Ausschaltens des Moduls.
 */
final class ToggleHandler implements CompoundButton.OnCheckedChangeListener
{
    private UniversalSensorDialog dialog;

    ToggleHandler(UniversalSensorDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Checked locks the spinner and enables OK; unchecked does the reverse.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        //Schaltet die Auswahl des Moduls wieder frei oder beschränkt es wieder
        dialog.toggleActiveControls(!isChecked);

        if (isChecked)
        {
            // The shared skeleton instance itself is configured and started, not a copy, so the
            // same object is stopped in the else branch and in exit().
            Sensor s = dialog.vars.sensorSkeleton;
            // getSelectedItem() returns null when the list is empty, and setInitials then receives
            // null.
            BluetoothDevice bd = (BluetoothDevice) dialog.sensorDeviceSpinner.getSelectedItem();

            //Stellt dem Modul alle Parameter für das Starten zur Verfügung
            s.setInitials(dialog, bd);

            //Verbindet den nun vorbereiteten Sensor
            ConnectSensorTask task = new ConnectSensorTask(dialog);
            task.execute(s);
        }
        else
        {
            Sensor s = dialog.vars.sensorSkeleton;
            // Also reached through RESET_CONTROL_STATES after a failed connection, so stop() can
            // run on a sensor that never connected.
            s.stop();
            //TODO: ToggleHandler.onCheckedChanged nur unter vorbehalt, dass s.started == true ist!
        }
    }

}
