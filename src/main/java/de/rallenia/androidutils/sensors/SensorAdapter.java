/*
 * A lazily created singleton fans the GPS provider and the filtered compass out to sets of app
 * listeners. The first listener added to either set starts the underlying updates, and removing
 * the last one stops them, so the hardware runs only while someone listens. Fixes arrive on the
 * main looper. Each filtered compass reading goes out with the latest reported accuracy;
 * inclination is not passed on.
 */
package de.rallenia.androidutils.sensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import de.rallenia.androidutils.sensors.orientation.FilteredOrientationChangedListener;
import de.rallenia.androidutils.sensors.orientation.OrientationListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The one source of the phone's location fixes and orientation. It listens to the GPS while
 * location listeners exist and to the compass sensors while orientation listeners exist.
 */
public class SensorAdapter {

  private static final int FILTER_SIZE = 5;

  private static SensorAdapter instance;

  private final LocationManager locationManager;
  private final OrientationListener orientationListener;
  /**
   * Copy-on-write sets ignore duplicates and let a listener remove itself during a callback, as
   * Routing does, without disturbing the loop.
   */
  private final CopyOnWriteArraySet<SensorLocationListener> locationListeners = new CopyOnWriteArraySet<SensorLocationListener>();
  private final CopyOnWriteArraySet<SensorOrientationListener> orientationListeners = new CopyOnWriteArraySet<SensorOrientationListener>();
  /**
   * Written by the compass accuracy callback and read with each reading; it stays 0 until the
   * first accuracy report.
   */
  private int orientationAccuracy;

  private final LocationListener gpsListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      for (SensorLocationListener l : locationListeners)
        l.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };

  private final FilteredOrientationChangedListener compassListener = new FilteredOrientationChangedListener(FILTER_SIZE) {
    @Override
    public void onFilteredOrientationChanged(float azimuth, float pitch, float roll, float inclination) {
      for (SensorOrientationListener l : orientationListeners)
        l.onOrientationChanged(azimuth, pitch, roll, orientationAccuracy);
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
      orientationAccuracy = accuracy;
    }
  };

  private SensorAdapter(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    orientationListener = new OrientationListener(context, 0);
  }

  public static synchronized SensorAdapter getInstance(Context context) {
    if (instance == null)
      instance = new SensorAdapter(context.getApplicationContext());
    return instance;
  }

  public synchronized void addLocationListener(SensorLocationListener listener) {
    // add returns false for a listener already present, so only a genuinely first listener
    // requests updates. Minimum time and distance 0 ask for every fix, delivered on the main
    // thread.
    if (locationListeners.add(listener) && locationListeners.size() == 1)
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
  }

  public synchronized void removeLocationListener(SensorLocationListener listener) {
    // The same check in reverse: removing an unknown listener does nothing, and updates stop only
    // when the set becomes empty.
    if (locationListeners.remove(listener) && locationListeners.isEmpty())
      locationManager.removeUpdates(gpsListener);
  }

  public synchronized void addOrientationListener(SensorOrientationListener listener) {
    if (orientationListeners.add(listener) && orientationListeners.size() == 1)
      orientationListener.addListener(compassListener);
  }

  public synchronized void removeOrientationListener(SensorOrientationListener listener) {
    if (orientationListeners.remove(listener) && orientationListeners.isEmpty())
      orientationListener.removeListener(compassListener);
  }
}
