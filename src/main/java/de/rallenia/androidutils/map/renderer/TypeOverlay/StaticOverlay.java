package de.rallenia.androidutils.map.renderer.TypeOverlay;

import android.graphics.Canvas;
import android.location.Location;

/**
 * This is a overlay type, for some very static features. They are drawn online onto the map,
 * but must normally not be changed all the time.
 *
 */
public interface StaticOverlay extends Overlay{
	
	/**
	 * Draws the overlay.
	 * @param c The canvas to draw on.
	 * @param currentPosition The current position.
	 * @param orientation The orientation of the device.
	 */
	public void draw(Canvas c, Location currentPosition, float orientation);
	
}
