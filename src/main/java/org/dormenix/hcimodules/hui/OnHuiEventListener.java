/*
 * Callbacks that HuiButtonManager delivers through its Handler: focus changes, release, spoken
 * confirmation, animation start and end, cancellation, and selection by release or double tap.
 */
package org.dormenix.hcimodules.hui;

import android.widget.Button;

public interface OnHuiEventListener {

	public void onHuiButtonSelected(Button button);
	public void onHuiButtonChanged(Button prevButton, Button currentButton);
	public void onHuiButtonAnimationEnd(Button button);
	public void onHuiButtonAnimationStart(Button button);
	public void onHuiSelectedUtteranceCompleted(Button button);
	public void onHuiButtonCanceled(Button button);
	public void onHuiButtonReleased(Button button);
	
}
