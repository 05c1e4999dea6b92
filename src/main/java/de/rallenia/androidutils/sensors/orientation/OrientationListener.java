package de.rallenia.androidutils.sensors.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * utility class for the orientation
 *
 *
 */
public class OrientationListener {
    private SensorManager sensorManager;
    private Sensor acclSensor;
    private Sensor magnSensor;
    /**
     * This is a set, so adding the same listener twice keeps one entry. SensorListener reads this
     * set directly to notify listeners, while listeners may be added or removed, even from their
     * own callback.
     */
    Collection<OrientationChangedListener> listener = new CopyOnWriteArraySet<OrientationChangedListener>();
    private SensorListener sensorListener;

    /**
     * constructor with quantization of output values
     * @param quantization output values will be quantized to multiples of this value
     */
    public OrientationListener(Context c, int quantization) {
        // Both sensors are looked up once here. quantization is passed on to the SensorListener
        // that receives their events.
        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        acclSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorListener = new SensorListener(this, quantization);
    }

    /** register all sensorlistener */
    private void registerSensorListener() {
        // Both sensors feed the same SensorListener at the fastest rate.
        sensorManager.registerListener(sensorListener, acclSensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(sensorListener, magnSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /** unregister all sensorlistener */
    private void unregisterSensorListener() {
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * register listener for orientation changes.<br>
     * @param listener listener
     */
    public synchronized void addListener(OrientationChangedListener listener) {
        this.listener.add(listener);
        // The hardware sensors are registered only when the first listener joins.
        if(this.listener.size() == 1) {
            registerSensorListener();
        }
    }

    /**
     * unregister listener for orientation changes.<br>
     * @param listener listener
     */
    public synchronized void removeListener(OrientationChangedListener listener) {
        this.listener.remove(listener);
        // Sensors are unregistered once the last listener leaves, so they do not run with no one
        // listening.
        if(this.listener.size() == 0) {
            unregisterSensorListener();
        }
    }
}
