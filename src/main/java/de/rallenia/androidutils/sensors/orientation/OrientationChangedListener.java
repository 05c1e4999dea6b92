package de.rallenia.androidutils.sensors.orientation;

/**
 * interface for listeners that want to be notified when orientation of the device changes
 *
 *
 */
public interface OrientationChangedListener {

    /**
     * Called when azimuth, pitch, roll and inc have changed.<br>
     * <br>
     * If you need values that are more stable you should apply a filter to them.<br>
     * <br>
     * (Cheap) Lowpass:<br>
     * estimate(t) = a*sensor(t) + (1-a)*estimate(t-1)<br>
     * 0 < a <= 1, 0.25 is generally a good value<br>
     * <br>
     * (Better but more difficult) Kalman filter:<br>
     * estimate(t) = estimate(t-1) + gain(t) * (sensor(t) - estimate(t-1))<br>
     * sensorVariance(t) = sensorVariance(t-1) + processVariance<br>
     * gain(t) = sensorVariance(t) / (sensorVariance(t)+ sensorError)<br>
     * sensorVariance(t) = (1-gain(t)- * sensorVariance(t))<br>
     * processVariance variable as well, try between e-6 and e-2 = 0.000001 and 0.01<br>
     * sensorError always 1<br>
     *
     * @param azimuth
     * azimuth in degrees
     * @param pitch
     * pitch in degrees
     * @param roll
     * roll in degrees
     * @param inc
     * inclination in degrees
     */
    abstract public void onOrientationChanged(float azimuth, float pitch, float roll, float inc);

    /**
     * Called when accuracy on the compass has changed.
     *
     * @param accuracy
     */
    abstract public void onAccuracyChanged(int accuracy);

}
