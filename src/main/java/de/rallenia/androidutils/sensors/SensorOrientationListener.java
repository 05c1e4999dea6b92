/*
 * Receives filtered compass readings with the latest sensor accuracy from SensorAdapter.
 */
package de.rallenia.androidutils.sensors;

public interface SensorOrientationListener {

  /**
   * @param yaw compass heading in degrees
   */
  public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy);

}
