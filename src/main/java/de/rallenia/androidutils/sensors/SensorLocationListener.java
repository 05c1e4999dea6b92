/*
 * Receives each GPS fix SensorAdapter gets, on the main thread.
 */
package de.rallenia.androidutils.sensors;

import android.location.Location;

public interface SensorLocationListener {

  public void onLocationChanged(Location location);

}
