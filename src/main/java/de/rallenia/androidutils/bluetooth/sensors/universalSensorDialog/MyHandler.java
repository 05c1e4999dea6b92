package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

/**
 * Handler für allgemeine aufgaben im {@link UniversalSensorDialog}.
 */
final class MyHandler extends Handler
{
    /**
     * Zeigt einen Fortschrittsdialog an.
     */
    public static final int OPEN_PROGRESS_DIALOG = 82432;

    /**
     * Schließt den Fortschrittsdialog.
     */
    public static final int CLOSE_PROGRESS_DIALOG = 82433;

    /**
     * Zeigt einen Toast an.<p>
     * <ul>
     * <li>arg0: -
     * <li>arg1: String-ID für den Text, falls in msg.obj kein Text enthalten ist
     * <li>obj: Zeichenkette, die angezeigt werden soll
     * </ul>
     */
    public static final int TOAST = 82688;

    /**
     * Versetzt die UI mithilfe von {@link UniversalSensorDialog#toggleActiveControls(boolean)} in
     * den Originalzustand.
     */
    public static final int RESET_CONTROL_STATES = 82944;

    private UniversalSensorDialog dialog;
    /**
     * Only one progress dialog is tracked. A second OPEN replaces the reference, and CLOSE then
     * dismisses only the latest one.
     */
    private ProgressDialog progressDialog;

    /**
     * The handler is created as a field while the activity is being instantiated, so it runs on
     * the main thread, and all UI changes below happen there.
     */
    MyHandler(UniversalSensorDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        Resources r = dialog.getResources();
        switch (msg.what)
        {
            case OPEN_PROGRESS_DIALOG:
                //Neuen Fortschrittsdialog anzeigen
                progressDialog = new ProgressDialog(dialog);
                // arg1 must be a valid string resource ID, otherwise getString() throws
                // Resources.NotFoundException.
                progressDialog.setMessage(r.getString(msg.arg1));
                progressDialog.show();
                break;

            case CLOSE_PROGRESS_DIALOG:
                // Expects OPEN_PROGRESS_DIALOG to have been handled before, since progressDialog
                // is only assigned there.
                progressDialog.dismiss();
                break;

            case TOAST:
                // obj takes precedence and must be a CharSequence, or the cast throws; arg1 is
                // read only when obj is null.
                CharSequence text = (CharSequence) msg.obj;
                //Wenn kein Text als Objekt übergeben worden ist, Resource mit arg1 verwenden
                if (text == null)
                    text = r.getString(msg.arg1);

                dialog.toast(text);
                break;

            case RESET_CONTROL_STATES:
                dialog.toggleActiveControls(true);
                // If the toggle was checked, unchecking it fires ToggleHandler with false, which
                // calls toggleActiveControls(true) again and stops the sensor skeleton.
                dialog.sensorDeviceEnableToggle.setChecked(false);
                break;
        }
    }
}
