/*
 * Routes clicks on the dialog's two buttons by view id. OK records RESULT_OK and closes the
 * dialog, while cancel goes through the dialog's exit method.
 */
package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.app.Activity;
import android.view.View;

import de.rallenia.androidutils.R;

/**
 * Listener für die {@link View.OnClickListener}s auf die Buttons "OK" und "Beenden"
 * des {@link UniversalSensorDialog}s.
 */
final class ButtonHandler implements View.OnClickListener
{
    private UniversalSensorDialog dialog;

    ButtonHandler(UniversalSensorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button)
    {
        // Clicks from views with any other id are ignored.
        if (button.getId() == R.id.button_sensorOk)
        {
            dialog.setResult(Activity.RESULT_OK);
            dialog.finish();
        }

        else if (button.getId() == R.id.button_sensorCancel)
            dialog.exit();
    }
}
