package de.rallenia.androidutils.map.renderer.TypeOverlay.InfoOverlay;

import android.graphics.Canvas;

import de.rallenia.androidutils.map.renderer.TypeOverlay.Overlay;

/**
 * InfoOverlay class for all kinds of advanced informations you would like to drawn on the map/image,
 * but not on a single point on earth. To request an update call {@link InfoOverlay#requestUpdate() requestUpdate()}.
 */
public abstract class InfoOverlay implements Overlay {

	/**
	 * This event listener will be notified as soon as an update is needed.
	 */
	private UpdateRequestListener listener;

	/**
	 * Register a listener, which will be notified when the InfoOverlay need
	 * to be redrawn. Note, that {@link InfoOverlay#requestUpdate()} will return true,
	 * as soon as a listener is registered.
	 *
	 * @param listener the listener
	 */
	public void setUpdateRequestListener(UpdateRequestListener listener) {
		// Replaces any earlier listener. Passing null unregisters it, after which requestUpdate
		// returns false.
		this.listener = listener;
	}

	/**
	 * Call this to tell the listener, that the overly needs to be redrawn.
	 *
	 * @return true, if and only if an event listener was notifed
	 */
	protected final boolean requestUpdate() {
		// The listener runs at once on the calling thread.
		if (listener != null) {
			listener.onUpdateRequest();
			return true;
		}
		return false;
	}

	/**
	 * Takes no projection, so the content is not placed by map coordinates.
	 */
	public abstract void draw(Canvas c);
}
