package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.os.Message;

import de.rallenia.androidutils.R;

/**
 * Listener für die Verwaltung der Anzeige von Informationen im {@link UniversalSensorDialog}.
 * Generelle Methoden überschrieben und nach Bedarf ausgestaltet.
 */
final class StandardListener implements de.rallenia.androidutils.bluetooth.sensors.StandardListener
{
    private UniversalSensorDialog dialog;

    protected StandardListener(UniversalSensorDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * The views are changed only inside a Runnable posted to the dialog's handler. Values are
     * shown as decimal text, so data1 = 72 appears as "72".
     */
    @Override
    public void dataReceived(final CharSequence name1, final int data1, final CharSequence name2, final int data2)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                setInfos(name1, Integer.toString(data1), name2, Integer.toString(data2));
            }
        };

        dialog.handler.post(r);
    }

    @Override
    public void connectionLost()
    {
        //TODO: standardListener.connectionLost muss implementiert werden!!!
    }

    /**
     * CLOSE is queued before TOAST, so the progress dialog is gone before the confirmation
     * appears.
     */
    @Override
    public void connectionEstablished()
    {
        //Schließt den Fortschrittsdialog
        dialog.handler.sendEmptyMessage(MyHandler.CLOSE_PROGRESS_DIALOG);

        //Weist geleich danach darauf hin, dass die Verbindung hergestellt wurde
        Message msg = dialog.handler.obtainMessage(MyHandler.TOAST);
        msg.arg1 = R.string.sensorConnected;
        msg.sendToTarget();
    }

    /**
     * The order is the same as in connectionEstablished. RESET_CONTROL_STATES then unchecks the
     * toggle, which through ToggleHandler also stops the sensor. Returning false marks the failure
     * as final, whatever tries holds.
     */
    @Override
    public boolean connectionFailed(int tries)
    {
        //Schließt den Fortschrittsdialog
        dialog.handler.sendEmptyMessage(MyHandler.CLOSE_PROGRESS_DIALOG);

        //Weist geleich danach darauf hin, dass die Verbindung fehlgeschlagen ist
        Message msg = dialog.handler.obtainMessage(MyHandler.TOAST);
        msg.arg1 = R.string.sensorConnectionFailed;
        msg.sendToTarget();

        //Setzt den Zustand des Toggle-Buttons zurück
        dialog.handler.sendEmptyMessage(MyHandler.RESET_CONTROL_STATES);

        //'false', da die Verbindung nun endgültig abgebrochen ist.
        return false;
    }

    /**
     * Names go into the TextViews and values into the EditTexts; this has to run on the handler's
     * thread.
     */
    private void setInfos(CharSequence si1name, CharSequence si1value, CharSequence si2name, CharSequence si2value)
    {
        dialog.sensorInfo1Text.setText(si1name);
        dialog.sensorInfo2Text.setText(si2name);
        dialog.sensorInfo1Edit.setText(si1value);
        dialog.sensorInfo2Edit.setText(si2value);
    }
}
