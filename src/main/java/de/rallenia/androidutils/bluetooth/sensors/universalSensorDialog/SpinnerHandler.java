/*
 * Enables the dialog's connect toggle whenever the sensor spinner has a selection and disables it
 * when the selection goes away. It writes straight to the dialog's sensorDeviceEnableToggle field.
 */
package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener für die Auswahl eines Sensors im {@link UniversalSensorDialog}.
 * Verbinden lässt sich nur, wenn ein Sensor gewählt ist.
 */
final class SpinnerHandler implements AdapterView.OnItemSelectedListener
{
    private UniversalSensorDialog dialog;

    SpinnerHandler(UniversalSensorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Any position enables the toggle; the chosen item itself is not looked at here.
        dialog.sensorDeviceEnableToggle.setEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        dialog.sensorDeviceEnableToggle.setEnabled(false);
    }
}
