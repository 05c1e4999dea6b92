package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.os.Looper;
import android.os.Message;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.bluetooth.sensors.Sensor;
import de.rallenia.androidutils.utils.SyncAsyncTask;

/**
 * Verbindet einen gegebenen {@link Sensor} in einem Thread.<p>
 * <ul>
 * <li>{@link #doInBackground(Sensor...)} muss ein {@link Sensor} gegeben werden, der mit Hilfe von
 * {@link Sensor#start()} verbunden wird.</li>
 * <li>Als {@link de.rallenia.androidutils.bluetooth.sensors.StandardListener} wird der {@link #dialog}-eigene Listener verwendet!</li>
 * <li>{@link #onPreExecute()} sendet ein {@link MyHandler#OPEN_PROGRESS_DIALOG}, um einen
 * Fortschrittsdialog anzuzeigen.</li>
 * <li>Das schließen des Dialogs übernimmt allerdings der {@link #dialog}s-eigene
 * {@link de.rallenia.androidutils.bluetooth.sensors.StandardListener}.</li>
 * </ul>
 */
final class ConnectSensorTask extends SyncAsyncTask<Sensor, Void, Void>
{
    private UniversalSensorDialog dialog;

    /**
     * The dialog is kept to reach its handler and standardListener.
     */
    protected ConnectSensorTask(UniversalSensorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        //Fortschrittsdialog öffnen
        Message msg = dialog.handler.obtainMessage(MyHandler.OPEN_PROGRESS_DIALOG);
        // arg1 carries a string resource ID, which MyHandler resolves with getString() for the
        // progress text.
        msg.arg1 = R.string.sensorConnecting;
        msg.sendToTarget();
    }

    /**
     * Runs on the task's worker thread, so the UI is reached only through dialog.handler.
     */
    @Override
    protected Void doInBackground(Sensor... params)
    {
        //Da der interne Handler im Thread 'hakt'
        Looper.prepare();

        // Only exactly one sensor is connected. With zero or several parameters nothing starts,
        // and the progress dialog stays open.
        if (params.length == 1)
        {
            Sensor s = params[0];
            // The listener must be set before start(), so that the connection callbacks reach the
            // dialog's listener, which closes the progress dialog.
            s.setStandardListener(dialog.standardListener);
            s.start();
        }

        return null;
    }
}
