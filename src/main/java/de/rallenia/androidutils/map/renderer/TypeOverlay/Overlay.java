package de.rallenia.androidutils.map.renderer.TypeOverlay;

/**
 * This interface is given as identifier for all Overlays. It makes possible to store
 * all possible Overlays in one List and make it possible, to change this list
 * depending on the requirements on specific map/view modes.
 *
 */
public interface Overlay {

}
