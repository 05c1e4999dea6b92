/*
 * Turns position and heading updates into periodic guiding actions toward one destination. Start
 * and resume register the guide with the shared SensorAdapter for location and orientation and
 * post a loop on the main looper. Pause, stop and destroy undo both. Each sensor event recomputes
 * distance and deviation and fires onDestinationReached once per destination. The loop calls
 * performAction every getRateInterval() ms while a destination and a fix exist and the destination
 * is not yet reached.
 */
package org.dormenix.hcimodules.guiding;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import de.rallenia.androidutils.Util;
import de.rallenia.androidutils.sensors.SensorAdapter;
import de.rallenia.androidutils.sensors.SensorLocationListener;
import de.rallenia.androidutils.sensors.SensorOrientationListener;

import org.dormenix.hcimodules.HCIModule;
import org.dormenix.hcimodules.util.WayPoint;

/**
 * A guide follows the user's position and heading while it is started or resumed, and calls
 * performAction() every getRateInterval() ms until the destination is reached.
 */
public abstract class Guide extends HCIModule implements SensorLocationListener,
        SensorOrientationListener {

    /**
     * Within this distance in metres the destination counts as reached.
     */
    private static final float ARRIVAL_RADIUS = 10;

    protected WayPoint mDestination;

    /**
     * Metres from the user to the destination.
     */
    protected float mDistanceToDestination;

    /**
     * Degrees 0..360, clockwise from the user's heading to the destination.
     */
    protected float mDeviation;

    protected boolean mHasCustomPostDelayValue;

    protected int mCustomPostDelayValue;

    /**
     * One handler per guide, so removeCallbacksAndMessages(null) in stopGuiding clears this
     * guide's loop and anything a subclass posted on mHandler, but nothing posted by other guides.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private Location mUserLocation;

    /**
     * Yaw from the last orientation event; it stays 0 until the first event arrives.
     */
    private float mHeading;

    /**
     * Limits onDestinationReached to one call per destination and silences the loop. Only
     * setDestination clears it, so walking back out of the radius does not re-arm it.
     */
    private boolean mDestinationReached;

    private final Runnable mGuidingLoop = new Runnable() {
        @Override
        public void run() {
            // Nothing is said before the first fix or after the arrival.
            if (mDestination != null && mUserLocation != null && !mDestinationReached)
                performAction();
            // Re-posted even when no action ran, so the loop keeps polling until stopGuiding
            // removes it. The delay is read again on every tick, so a changed interval applies
            // from the next post on.
            mHandler.postDelayed(this, getRateInterval());
        }
    };

    public Guide(Context context) {
        super(context);
    }

    public Guide(Context context, WayPoint destination) {
        super(context);
        mDestination = destination;
    }

    public Guide(Context context, String destinationName, String latitude, String longitude) {
        this(context, new WayPoint(destinationName, latitude, longitude));
    }

    @Override
    public void onStart() {
        startGuiding();
    }

    @Override
    public void onResume() {
        startGuiding();
    }

    @Override
    public void onPause() {
        stopGuiding();
    }

    @Override
    public void onStop() {
        stopGuiding();
    }

    @Override
    public void onDestroy() {
        stopGuiding();
    }

    private void startGuiding() {
        // Also drops a pause still pending from the last arrival.
        stopGuiding();
        SensorAdapter sensorAdapter = SensorAdapter.getInstance(context);
        sensorAdapter.addLocationListener(this);
        sensorAdapter.addOrientationListener(this);
        // The first action comes one interval after start, not at once.
        mHandler.postDelayed(mGuidingLoop, getRateInterval());
    }

    private void stopGuiding() {
        mHandler.removeCallbacksAndMessages(null);
        SensorAdapter sensorAdapter = SensorAdapter.getInstance(context);
        sensorAdapter.removeLocationListener(this);
        sensorAdapter.removeOrientationListener(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mUserLocation = location;
        updateDestination();
    }

    @Override
    public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy) {
        mHeading = yaw;
        updateDestination();
    }

    private void updateDestination() {
        if (mDestination == null || mUserLocation == null)
            return;
        Location destination = mDestination.getLocation();
        mDistanceToDestination = mUserLocation.distanceTo(destination);
        // Adding 360 before the remainder keeps a negative difference in range: a difference of
        // -30 gives 330, while one of 30 stays 30.
        mDeviation = ((float) Util.difference(mHeading, mUserLocation.bearingTo(destination)) + 360) % 360;
        // Checked on every location or heading event, so arrival is noticed while the loop waits.
        // A distance of 9.5 m triggers it; exactly 10 m does not.
        if (!mDestinationReached && mDistanceToDestination < ARRIVAL_RADIUS) {
            mDestinationReached = true;
            onDestinationReached();
        }
    }

    /**
     * latlon[0] is taken as latitude and latlon[1] as longitude; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setNextDestination(String destinationName, double[] latlon) {
        setDestination(new WayPoint(destinationName, latlon[0], latlon[1]));
    }

    public void setNextDestination(String destinationName, Location destination) {
        setDestination(new WayPoint(destinationName, destination));
    }

    public void setNextDestination(String destinationName, String latitude, String longitude) {
        setDestination(new WayPoint(destinationName, latitude, longitude));
    }

    public void setNextDestination(WayPoint destination) {
        setDestination(destination);
    }

    private void setDestination(WayPoint destination) {
        mDestination = destination;
        mDestinationReached = false;
        // Recomputes at once from the last fix, so distance and deviation follow the new target
        // before the next sensor event. A target already within 10 m calls onDestinationReached
        // from inside setNextDestination.
        updateDestination();
    }

    /**
     * Sets a custom pause between two calls of performAction().
     */
    public void setRateInterval(long millis) {
        mHasCustomPostDelayValue = true;
        // The cast keeps only the low 32 bits, so values above Integer.MAX_VALUE wrap. A tick
        // already posted keeps its old delay.
        mCustomPostDelayValue = (int) millis;
        onRateIntervalChanged(millis);
    }

    public abstract long getRateInterval();

    public abstract void setDefaultRateInterval();

    protected abstract void performAction();

    protected abstract void onRateIntervalChanged(long millis);

    protected abstract void onDestinationReached();

}
