package de.rallenia.androidutils.bluetooth.sensors.universalSensorDialog;

import android.bluetooth.BluetoothDevice;

import de.rallenia.androidutils.bluetooth.sensors.Sensor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Datenklasse für die Benutzung des allgemeinen Sensordialogs.
 * Stellt alle Variablen bereit, die gegenüber der Activity geändert werden sollen
 * (z.B. zu verbindene Sensoren, Liste an Auswahloptionen und bereits verbundene Sensoren).
 */
public class Data
{
    /**
     * Liste aller gefundener Sensoren
     */
    public List<BluetoothDevice> sensorList;

    /**
     * Liste aller schon verbundenen Sensoren. Dient dazu, Sensoren zu filtern, die schon
     * einmal mit dieser Funktion verbunden worden sind.
     */
    public Collection<Sensor> connectedSensors;

    /**
     * Liste aller bekannten/gespeicherten Sensoren.
     * <tt>Key</tt> ist ein {@link BluetoothDevice}, <tt>value</tt> ein {@link Boolean}.
     */
    public Map<BluetoothDevice, Boolean> knownSensorsMap;

    /**
     * Leeres Sensor-Exemplar, von dem neue Kopien gemacht werden.
     * Der Typ gibt den zu verwendenen Sensor an.
     */
    public Sensor sensorSkeleton;

    /**
     * Angabe, ob die übergebene Liste mit Sensoren, über den in {@link #sensorSkeleton} enthaltenen
     * Filter geprüft werden soll (<b>true</b>), oder nicht (<b>false</b>).
     */
    boolean filterList;

    /**
     * Konstruktor.
     *
     * @param list            Liste aller gefundener Sensoren
     * @param connectedSensors   Liste schon verbundener Sensoren
     * @param knownSensorsMap Liste bekannter Sensoren
     * @param sensorSkeleton  Leeres Sensor-Exemplar
     * @param filterList      Angabe, ob die Sensorenliste gefiltert werden soll
     */
    public Data(List<BluetoothDevice> list, Collection<Sensor> connectedSensors, Map<BluetoothDevice, Boolean> knownSensorsMap, Sensor sensorSkeleton, boolean filterList)
    {
        // Only references are stored. The calling activity and the dialog share these objects, so
        // a list replaced by the dialog's filterList() is visible to the caller.
        this.sensorList = list;
        this.connectedSensors = connectedSensors;
        this.knownSensorsMap = knownSensorsMap;
        this.sensorSkeleton = sensorSkeleton;
        this.filterList = filterList;
    }

    /**
     * Generiert alle noch nicht angegebenen Objekte neu.
     */
    public void createMissingMembers()
    {
        // Only null fields are replaced, and collections that were passed in are kept even when
        // empty. The dialog builds its adapter from sensorList and iterates over it, so it must
        // not be null by then.
        if (sensorList == null)
            sensorList = new LinkedList<BluetoothDevice>();

        // The default is a HashSet, so sensors that are equal by equals() and hashCode() are held
        // only once.
        if (connectedSensors == null)
            connectedSensors = new HashSet<>();

        // sensorSkeleton is not created here and stays null if none was given, although the dialog
        // calls stop() and getMACFilter() on it.
        if (knownSensorsMap == null)
            knownSensorsMap = new HashMap<BluetoothDevice, Boolean>();
    }

}
