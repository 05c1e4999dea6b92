package de.rallenia.androidutils.sensors.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * utility class for the orientation<br>
 */
class SensorListener implements SensorEventListener {
    /**
     * This constant is 180 / pi.
     */
    private static final float RAD2DEG = 57.29578F;
    private float[] accelData = new float[3];
    private float[] magnData = new float[3];
    private float[] inclinationMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private int quantization;
    private int accuracy;
    /**
     * accelAccuracy holds the accelerometer's accuracy and magnAccuracy holds any other sensor's. All
     * three start at 0, so nothing is reported until the lower of the two differs from 0.
     */
    private int accelAccuracy;
    private int magnAccuracy;
    private OrientationListener owner;

    /** constructor without quantization of output values */
    SensorListener(OrientationListener owner) {
        this.owner = owner;
        this.setupValues(0);
    }

    /**
     * constructor with quantization of output values
     *
     * @param quantization output values will be quantized to multiples of this value
     */
    SensorListener(OrientationListener owner, int quantization) {
        this.owner = owner;
        this.setupValues(quantization);
    }

    private void setupValues(int quantization) {
        this.quantization = quantization;
    }

    /** reports the lower accuracy of both sensors to the listeners when it changes */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.accelAccuracy = accuracy;
        } else {
            this.magnAccuracy = accuracy;
        }
        int acc;
        // The lower of the two accuracies is reported, since the orientation depends on both
        // sensors.
        if (this.accelAccuracy > this.magnAccuracy) {
            acc = this.magnAccuracy;
        } else {
            acc = this.accelAccuracy;
        }
        if (acc != this.accuracy) {
            this.accuracy = acc;
            for (OrientationChangedListener l : this.owner.listener) {
                l.onAccuracyChanged(this.accuracy);
            }
        }
    }

    public float quantize(float val) {
        if (this.quantization != 0) {
            // Values are rounded to the nearest multiple. For example, with quantization 5, 37.4
            // becomes 35 and 358 becomes 360, so a quantized angle can reach 360.
            val = Math.round(val / this.quantization) * this.quantization;
        }
        return val;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] data;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            data = this.accelData;
        } else {
            data = this.magnData;
        }
        // Only the changed sensor's array is updated. The other sensor's last reading is kept, so
        // each event recomputes the orientation from the latest pair.
        for (int i = 0; i < 3; i++) {
            data[i] = event.values[i];
        }

        float[] orientation = new float[3];
        if (!SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelData, this.magnData)) {
            // no magnetic reading yet, or free fall: there is no orientation to report
            return;
        }
        SensorManager.getOrientation(this.rotationMatrix, orientation);
        float yaw = orientation[0] * RAD2DEG;
        float pitch = orientation[1] * RAD2DEG;
        float roll = orientation[2] * RAD2DEG;
        float inclination = SensorManager.getInclination(this.inclinationMatrix) * RAD2DEG;

        // map negative angles into 0-360
        if (yaw < 0) {
            yaw += 360;
        }
        if (pitch < 0) {
            pitch += 360;
        }
        if (roll < 0) {
            roll += 360;
        }
        if (inclination < 0) {
            inclination += 360;
        }

        // quantize yaw, pitch, roll, inclination
        yaw = this.quantize(yaw);
        pitch = this.quantize(pitch);
        roll = this.quantize(roll);
        inclination = this.quantize(inclination);

        // notifiy listeners
        for (OrientationChangedListener l : this.owner.listener) {
            // Every listener gets the same angles: shifted into 0 to 360 first, then quantized.
            l.onOrientationChanged(yaw, pitch, roll, inclination);
        }
    }
}
