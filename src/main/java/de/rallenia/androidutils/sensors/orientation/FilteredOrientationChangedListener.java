package de.rallenia.androidutils.sensors.orientation;

import android.os.SystemClock;
import android.util.FloatMath;

/**
 * Implementation of OrientationChangedListener that applies a filter to the incoming events.<br>
 *
 */
public abstract class FilteredOrientationChangedListener implements OrientationChangedListener {
    /**
     * Events that arrive less than 16 ms after the last processed one are dropped, not buffered.
     */
    private static long MIN_MS = 16; // minimum milliseconds between processed events

    private long lastValuesTimestamp = 0;

    /**
     * The layout is values[angle][slot][0 = sin, 1 = cos].
     */
    private float[][][] values = null; // yaw, pitch, roll, inc; ring buffer position; sin/cos

    private static int YAW=0;
    private static int PITCH=1;
    private static int ROLL=2;
    private static int INC=3;

    private int countDown = 0;
    private int pointer = 0;
    private int filterSize = 0;

    boolean yaw;
    boolean pitch;
    boolean roll;
    boolean inc;

    /**
     * instanciates a filtered orientation listener with all angles filtered
     * @param filterSize size of the filter buffer (new values weighted higher than older ones).
     */
    public FilteredOrientationChangedListener(int filterSize) {
        this(filterSize, true, true, true, true);
    }

    /**
     * instanciates a filtered orientation listener.
     * @param filterSize size of the filter buffer (new values weighted higher than older ones).
     * @param yaw disable if only identical values are returned
     * @param pitch disable if only identical values are returned
     * @param roll disable if only identical values are returned
     * @param inc disable if only identical values are returned
     */
    public FilteredOrientationChangedListener(int filterSize, boolean yaw, boolean pitch, boolean roll, boolean inc) {
        this.filterSize = filterSize;
        // The first filterSize - 1 events pass through unfiltered while the buffer fills. For
        // example, with filterSize 4, countDown starts at -3: events 1 to 3 pass through, and from
        // event 4 on the full buffer is averaged.
        this.countDown = 1 - filterSize;
        values = new float[4][filterSize][2];
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.inc = inc;
    }

    @Override
    public final void onOrientationChanged(float yaw, float pitch, float roll, float inc) {
        // limit to MIN_MS
        long timestamp = SystemClock.uptimeMillis();
        if (timestamp - lastValuesTimestamp >= MIN_MS) {
            lastValuesTimestamp = timestamp;

            // map negative angles into 0-360
            if (yaw<0 && this.yaw) {
                yaw += 360;
            }
            if (pitch<0 && this.pitch) {
                pitch += 360;
            }
            if (roll<0 && this.roll) {
                roll += 360;
            }
            if (inc<0 && this.inc) {
                inc += 360;
            }

            if (this.yaw) {
                yaw = (float) Math.toRadians(yaw);
            } else {
                yaw = 0;
            }
            if (this.pitch) {
                pitch = (float) Math.toRadians(pitch);
            } else {
                pitch = 0;
            }
            if (this.roll) {
                roll = (float) Math.toRadians(roll);
            } else {
                roll = 0;
            }
            if (this.inc) {
                inc = (float) Math.toRadians(inc);
            } else {
                inc = 0;
            }

            // Angles are stored as sin/cos pairs so the average works across the 0/360 wrap. For
            // example, 350 and 10 average to 0, not 180.
            if (this.yaw) {
                values[YAW][pointer][0] = FloatMath.sin(yaw);
                values[YAW][pointer][1] = FloatMath.cos(yaw);
            }
            if (this.pitch) {
                values[PITCH][pointer][0] = FloatMath.sin(pitch);
                values[PITCH][pointer][1] = FloatMath.cos(pitch);
            }
            if (this.roll) {
                values[ROLL][pointer][0] = FloatMath.sin(roll);
                values[ROLL][pointer][1] = FloatMath.cos(roll);
            }
            if (this.inc) {
                values[INC][pointer][0] = FloatMath.sin(inc);
                values[INC][pointer][1] = FloatMath.cos(inc);
            }

            // After this, pointer marks the oldest slot, which is the next one to be overwritten.
            pointer++;
            if (pointer == filterSize) {
                pointer = 0;
            }

            if (countDown>=0) {
                float[] ret = new float[4];
                int i, mult, j;
                for (j=YAW;j<=INC; j++) {
                    if (j==YAW&&this.yaw||j==PITCH&&this.pitch||j==ROLL&&this.roll||j==INC&&this.inc) {
                        float[] add = new float[2];
                        add[0] = 0;
                        add[1] = 0;
                        // The weight runs from 1 for the oldest slot (pointer) up to filterSize
                        // for the newest (pointer - 1). For example, with filterSize 3 and pointer
                        // 1, slots 0, 1 and 2 get weights 3, 1 and 2.
                        for (i=0; i<filterSize; i++) {
                            // newest value weighted highest
                            if (i<pointer) {
                                mult = (filterSize + i - pointer + 1);
                            } else {
                                mult = (i - pointer + 1);
                            }

                            add[0] += values[j][i][0] * mult;
                            add[1] += values[j][i][1] * mult;
                        }
                        // normalize values
                        float length = FloatMath.sqrt(add[0]*add[0]+add[1]*add[1]);
                        add[0] = add[0]/ length;
                        add[1] = add[1]/ length;

                        // acos of the cosine only gives 0 to 180 degrees. When acos of the sine is
                        // over 90 the sine is negative, so the angle is mirrored into 180 to 360.
                        float w1 = (float) Math.toDegrees(Math.acos(add[1]));
                        float w2 = (float) Math.toDegrees(Math.acos(add[0]));
                        if (w2>90) {
                            w1=360-w1;
                        }
                        ret[j] = w1;
                    } else {
                        ret[j] = 0;
                    }
                }
                onFilteredOrientationChanged(ret[YAW], ret[PITCH], ret[ROLL], ret[INC]);
            } else {
                countDown++;

                // In pass-through, the values are converted back to degrees and reported as
                // received, after the shift into 0 to 360.
                if (this.yaw) {
                    yaw = (float) Math.toDegrees(yaw);
                } else {
                    yaw = 0;
                }
                if (this.pitch) {
                    pitch = (float) Math.toDegrees(pitch);
                } else {
                    pitch = 0;
                }
                if (this.roll) {
                    roll = (float) Math.toDegrees(roll);
                } else {
                    roll = 0;
                }
                if (this.inc) {
                    inc = (float) Math.toDegrees(inc);
                } else {
                    inc = 0;
                }

                onFilteredOrientationChanged(yaw, pitch, roll, inc);
            }
        }
    }

    /**
     * Called when azimuth, pitch, roll and inclination have changed.
     * Disabled angles are reported as 0.
     *
     * @param azimuth
     * filtered azimuth in degrees (0-360)
     * @param pitch
     * filtered pitch in degrees (0-360)
     * @param roll
     * filtered roll in degrees (0-360)
     * @param inclination
     * filtered inclination in degrees (0-360)
     */
    public abstract void onFilteredOrientationChanged(float azimuth, float pitch, float roll, float inclination);
}
