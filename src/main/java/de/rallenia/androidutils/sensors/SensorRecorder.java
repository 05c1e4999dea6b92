/*
 * Writes a tab-separated line every speedMs milliseconds on a background thread, joining the
 * latest location and orientation that SensorAdapter delivers to this object's callbacks.
 * startRecording opens the output stream, registers the callbacks and starts the thread.
 * stopRecording unregisters them, clears the flag and interrupts the thread, which then leaves its
 * loop and closes its stream. The callbacks store the values in fields that the recording thread
 * reads. No line is written until a first location has arrived.
 */
package de.rallenia.androidutils.sensors;

import android.content.Context;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * records orientation and movement sensor values.
 *
 */
public class SensorRecorder implements Runnable, SensorLocationListener, SensorOrientationListener {
  private static final String TAG = "SensorRecorder";
  static final String TAB = "\t";
  /**
   * Written as the first column of every line.
   */
  static final int VERSION = 2;
  private Context context;
  private boolean recording;
  private Location userLocation;
  private float yaw;
  private float pitch;
  private float roll;
  private int orientationAccuracy;
  private Thread recordingThread;
  private DataOutputStream dos;
  private int speedMs;

  public SensorRecorder(Context context) {
    this.context = context;
  }
  
  public void startRecording(File file, int speedMs) throws IOException {
    // Assigned even while recording, so a repeated call only changes the interval of the running
    // thread.
    this.speedMs = speedMs;
    if(!recording) {
      File parent = file.getParentFile();
      if(parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      // If the parent directories could not be created, this throws before any listener is
      // registered.
      dos = new DataOutputStream(new FileOutputStream(file));
      SensorAdapter sensorAdapter = SensorAdapter.getInstance(context);
      sensorAdapter.addLocationListener(this);
      sensorAdapter.addOrientationListener(this);
      Log.i(TAG, "recording sensors to " + file);
      recording = true;
      recordingThread = new Thread(this);
      recordingThread.setName(this.getClass().getSimpleName());
      recordingThread.start();
    }
  }
  
  public void stopRecording() {
    Log.i(TAG, "stopRecording()");
    if(recording) {
      SensorAdapter sensorAdapter = SensorAdapter.getInstance(context);
      sensorAdapter.removeLocationListener(this);
      sensorAdapter.removeOrientationListener(this);
      recording = false;
      // Wakes the thread from its sleep, so it checks the flag at once instead of after up to
      // speedMs.
      recordingThread.interrupt();
    }
  }

  public static File createSensorFile() {
    Date date = new Date();
    File root = Environment.getExternalStorageDirectory();
    // toLocaleString output depends on the device locale, so file names differ between locales.
    String dateString = date.toLocaleString().replace(':', '_').replace(',', '_').replace(' ', '_');
    return new File(root, "sensors_" + dateString + ".csv");
  }

  @Override
  public void run() {
    // This thread's own stream: a start after a stop opens a new one for a new thread.
    DataOutputStream dos = this.dos;
    try {
      // The loop also ends once a later start has replaced recordingThread, so an old thread stops
      // writing.
      do {
        try {
          if(userLocation != null) {
            String s = getCsvLine();
            Log.v(TAG, s);
            // getBytes uses the platform default charset.
            dos.write(s.getBytes());
          }
          Thread.sleep(speedMs);
        } catch(InterruptedException e) {
        }
      } while(recording && recordingThread == Thread.currentThread());
      Log.i(TAG, "stopping recording");
      dos.close();
    } catch(Exception e) {
      Log.e(TAG, e + " in run()", e);
      // Any write failure ends the recording and unregisters the callbacks.
      stopRecording();
      try {
        dos.close();
      } catch(IOException closeError) {
        Log.w(TAG, "could not close the recording");
      }
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    this.userLocation = location;
  }

  @Override
  public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy) {
    this.yaw = yaw;
    this.pitch = pitch;
    this.roll = roll;
    this.orientationAccuracy = accuracy;
  }

  private String getCsvLine() {
    StringBuffer buf = new StringBuffer();
    buf.append(VERSION);
    buf.append(TAB);
    // Whole seconds since the epoch.
    buf.append(System.currentTimeMillis() / 1000);
    buf.append(TAB);
    buf.append(userLocation.getProvider());
    buf.append(TAB);
    buf.append(userLocation.getLatitude());
    buf.append(TAB);
    buf.append(userLocation.getLongitude());
    buf.append(TAB);
    buf.append(userLocation.getBearing());
    buf.append(TAB);
    buf.append(userLocation.getSpeed());
    buf.append(TAB);
    buf.append(userLocation.getAccuracy());
    buf.append(TAB);
    buf.append(yaw);
    buf.append(TAB);
    buf.append(pitch);
    buf.append(TAB);
    buf.append(roll);
    buf.append(TAB);
    buf.append(orientationAccuracy);
    // Each of the twelve values is followed by a tab, including the last, so every line ends in a
    // tab before the newline.
    buf.append(TAB);
    buf.append('\n');
    return buf.toString();
  }

}
