/*
 * Callbacks a guide's listener receives when its output becomes ready or not, and when the pause
 * between guiding actions changes.
 */
package org.dormenix.hcimodules.guiding;

/**
 * Events common to all guides.
 */
public interface GuideEventListener {

    /**
     * @param ready true if the guide's output is ready to be used
     */
    void onPrepared(boolean ready);

    void onRateIntervalChanged(long millis);

}
