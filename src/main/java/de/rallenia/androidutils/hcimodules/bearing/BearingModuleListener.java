/*
 * Callback through which a bearing module announces that scanning mode starts.
 */
package de.rallenia.androidutils.hcimodules.bearing;

public interface BearingModuleListener {

	public void onStartScanningMode();

}
