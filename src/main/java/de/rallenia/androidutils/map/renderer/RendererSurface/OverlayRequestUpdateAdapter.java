/*
 * Forwards update requests from info overlays to the owning RendererSurfaceView, whose update()
 * wakes its render thread if one is running.
 */
package de.rallenia.androidutils.map.renderer.RendererSurface;

import de.rallenia.androidutils.map.renderer.TypeOverlay.InfoOverlay.UpdateRequestListener;

class OverlayRequestUpdateAdapter implements UpdateRequestListener {

	private RendererSurfaceView parent;

	OverlayRequestUpdateAdapter(RendererSurfaceView parent) {
		this.parent = parent;
	}
	
	@Override
	public void onUpdateRequest() {
		this.parent.update();
	}
}
