package de.rallenia.androidutils.map.renderer.TypeOverlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.map.renderer.Projection;

/**
 * This is a overlay type, for features that change dynamically.
 *
 */
public interface DynamicOverlay {
	
	/**
	 * Draws the overlay.
	 * @param proj The projection for transforming geo-coordinates to screen-coordinates.
	 * @param c The canvas to draw on.
	 * @param hitCanvas The hit detection canvas.
	 * @param orientation The orientation of the device.
	 * @param scale The scale factor of the map
	 */
	public void draw(Projection proj, Canvas c, Canvas hitCanvas, float orientation, float scale);
	
	
	/**
	 * Builds the overlay's full set of candidate features from the given data. Call it before
	 * preSelectDrawnPoints, which reads that set.
	 */
	public void prepare(GeodataContainer data);
	
	/**
	 * Narrows the prepared features to those near currentPosition. draw shows only this selection,
	 * so call it again as the position changes.
	 */
	public void preSelectDrawnPoints(Location currentPosition);
	
	
	/**
	 * To inform the Overlay that it has been clicked, and that is needs to act on that in some way.
	 * @param x The x coordinate of the click event.
	 * @param y The y coordinate of the click event.
	 * @param parentActivity The activity to show context menus and similar things on.
	 * @param hitmap The internal hitmap used for hit detection.
	 */
	public void registerClick(final int x, final int y, final Activity parentActivity, final Bitmap hitmap);
	
}
