package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.utils.ActivityWithToast;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity (Dialog) zum allgemeinen Verbindungsaufbau in Verbindung mit einem Sensor (Klasse
 * {@link de.rallenia.androidutils.bluetooth.sensors.Sensor}).
 * Die Parameter werden über die Klasse {@link Data} übergeben.
 */
public class UniversalSensorDialog extends ActivityWithToast
{
	/**
	 * Mapping von Schlüssel zu Datenobjekt
	 */
	private static SparseArray<Data> dataMap = new SparseArray<Data>();

	/**
	 * The intent extra key under which createIntent stores the map key; onCreate reads it with the
	 * same name.
	 */
	private static String HASH_KEY = "HASH-KEY2384287462834"; 
	
    /**
     * ConnectSensorTask and StandardListener reach the UI only through this handler.
     */
    Handler handler = new MyHandler(this);
    Data vars;
    
    StandardListener standardListener;
    private BluetoothDeviceAdapter bdAdapter;
    ProgressDialog progressDialog;
    
    Spinner sensorDeviceSpinner;
    ToggleButton sensorDeviceEnableToggle;
    TextView sensorInfo1Text;
    EditText sensorInfo1Edit;
    TextView sensorInfo2Text;
    EditText sensorInfo2Edit;
    Button buttonOk;
    Button buttonCancel;
    
    /**
     * Erstellt einen neuen {@link Intent} zum Starten des Dialogs.
     * Die Übergabe der für die Verwendung erforderlichen Parameter erfolgt über
     * das Erstellen ein neuen {@link Data}-Objekts.
	 * @param c Instanz des erzeugenden {@link android.app.Activity}s. 
	 * Wird für den Aufruf des Dialogs mit {@link android.app.Activity#startActivityForResult(Intent, int)}
	 * benötigt.
     * @param vars Neues {@link Data}-Objekt
     * @return Neuer {@link Intent}. Er muss mit {@link android.app.Activity#startActivityForResult(Intent, int)} 
     * gestartet werden, damit der Dialog geöffnet wird.
     */
    public static Intent createIntent(Context c, Data vars)
    {
    	Intent i = new Intent(c, UniversalSensorDialog.class);
    	
    	//Da 0 vom Programm nicht verwendet werden soll, angepasst.
    	int hash = vars.hashCode();
    	// 0 is reserved because getInt() returns 0 for a missing extra, so a hashCode of 0 is
    	// stored under key 1 to keep "no key" distinguishable.
    	if (hash == 0)
    		hash = 1;
    	
    	// The Data object lives in a static map and not in the Intent, so it needs no Parcelable.
    	// Entries stay in the map after the dialog closes.
    	dataMap.put(hash, vars);
    	i.putExtra(HASH_KEY, hash);
    	
    	return i;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensordialog);

        //Sorgt dafür, dass ein Datenobjekt vorhanden ist
        {
        	//Extras::int(HASH_KEY) -> d, vars | null -> finished
        	Bundle extras = getIntent().getExtras();
        	// getInt() returns 0 for a missing key, so missing extras and a missing key both lead
        	// to the error branch.
        	int hash = extras == null ? 0 : extras.getInt(HASH_KEY);
        	
        	if (hash == 0)
			{
    			toast(getString(R.string.errorNoCreateIntent));
    			finish();
    			return;
			}
        	else
        	{
        		// null when the process has been restarted since createIntent, because the static
        		// map then starts out empty again.
        		Data d = dataMap.get(hash);
        		if (d == null)
        		{
        			toast(getString(R.string.errorNoDataObject));
        			finish();
        			return;
        		}
        		else
        			vars = d;
        	}
        }

        // Filterung der Liste mit allen Sensoren, nur Sensoren mit spezieller MAC-Adresse werden übernommen.
        if (vars.filterList)
            filterList();

        sensorDeviceSpinner = (Spinner)findViewById(R.id.sensorDeviceSpinner);
        sensorDeviceEnableToggle = (ToggleButton)findViewById(R.id.sensorDeviceEnableToggle);
        sensorInfo1Text = (TextView)findViewById(R.id.text_sensorInfo1);
        sensorInfo1Edit = (EditText)findViewById(R.id.edit_sensorInfo1);
        sensorInfo2Text = (TextView)findViewById(R.id.text_sensorInfo2);
        sensorInfo2Edit = (EditText)findViewById(R.id.edit_sensorInfo2);
        buttonOk = (Button)findViewById(R.id.button_sensorOk);
        buttonCancel = (Button)findViewById(R.id.button_sensorCancel);
        
        // Erkennt die Wahl eines Sensors zum Verbinden
        SpinnerHandler spinnerHandler = new SpinnerHandler(this); 
        ToggleHandler toggleHandler = new ToggleHandler(this);
        ButtonHandler buttonHandler = new ButtonHandler(this);
        
        // Adapter erstellen & Liste der BluetoothDevice übermitteln
        bdAdapter = new BluetoothDeviceAdapter(UniversalSensorDialog.this, vars.sensorList);
        // filterList() has already replaced vars.sensorList by the time the adapter is built.
        // Replacing the list later would leave the spinner showing the old one.
        sensorDeviceSpinner.setAdapter(bdAdapter);

        sensorDeviceSpinner.setOnItemSelectedListener(spinnerHandler);
        sensorDeviceEnableToggle.setOnCheckedChangeListener(toggleHandler);
        
        // ConnectSensorTask reads this field once the toggle is switched on, so it must be set
        // before that can happen.
        standardListener = new StandardListener(this);
        
        buttonOk.setOnClickListener(buttonHandler);
        buttonCancel.setOnClickListener(buttonHandler);
    }

    /**
     * Methode aktiviert die benötigten Buttons, bzw. Spinnerfelder
     * @param enable Freigeben (<b>true</b>) oder beschränken (<b>false</b>)
     */
	void toggleActiveControls(boolean enable)
    {
        // The spinner and OK are always in opposite states: a device can be chosen only while
        // disconnected, and OK is available only while connecting or connected.
        sensorDeviceSpinner.setEnabled(enable);
        buttonOk.setEnabled(!enable);
    }

    /**
     * Schließt das Fenster
     */
	void exit()
	{
        // The sensor is stopped even when no connection was ever started.
        vars.sensorSkeleton.stop();
        setResult(RESULT_CANCELED);
        finish();
	}
	
	/**
	 * Filtert die Bluetooth-Liste nach dem in {@link #vars} festgelegten MAC-Filter
	 * und übernimmt die passenden Geräte in eine neue {@link Data#sensorList}.
	 */
	private void filterList()
	{
        // The old list is kept for the iteration, while vars.sensorList gets a new LinkedList, so
        // the list passed in by the caller stays unchanged.
        List<BluetoothDevice> list = vars.sensorList;
        vars.sensorList = new LinkedList<BluetoothDevice>();
        String macFilter = vars.sensorSkeleton.getMACFilter().toString();


        for (BluetoothDevice d : list)
        {
        	// This is a case-sensitive prefix match on the address string: a filter of "AB" keeps
        	// every address starting with "AB" but not one starting with "ab".
        	if (d.getAddress().startsWith(macFilter))
        		vars.sensorList.add(d);
        }
	}
	
	
}
