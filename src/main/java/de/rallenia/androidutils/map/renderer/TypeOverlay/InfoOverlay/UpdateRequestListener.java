package de.rallenia.androidutils.map.renderer.TypeOverlay.InfoOverlay;

/**
 * Interface to listen for events from a {@link InfoOverlay}, which need its own update event.
 */
public interface UpdateRequestListener {

	/**
	 * This event will be triggered as soon as an InfoOverlay need to be redrawn in order to show
	 * the correct information.
	 */
	public void onUpdateRequest();

}
