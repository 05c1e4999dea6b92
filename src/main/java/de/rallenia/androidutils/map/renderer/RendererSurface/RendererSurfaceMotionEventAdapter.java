/*
 * Turns touch input decoded by MotionEventConverter into click, long-click, move, zoom-rotate and
 * touch-finished calls on the owning view, passing coordinates through unchanged.
 */
package de.rallenia.androidutils.map.renderer.RendererSurface;

import de.rallenia.androidutils.map.renderer.MotionEventConverter;

public class RendererSurfaceMotionEventAdapter extends MotionEventConverter {

	private RendererSurfaceView parent;

	RendererSurfaceMotionEventAdapter(RendererSurfaceView parent) {
		this.parent = parent;
		// The constructor registers this adapter as the view's touch listener, so callers only
		// construct it and need not keep a reference.
		this.parent.setOnTouchListener(this);
	}

	@Override
	public void onClick(int x, int y) {
		this.parent.onClick(x, y);
	}

	@Override
	public void onLongClick(int x, int y) {
		this.parent.onLongClick(x, y);
	}

	@Override
	public void onMove(int oldx, int oldy, int x, int y) {
		this.parent.onMove(oldx, oldy, x, y);
	}

	@Override
	public void onZoomRotate(int oldx1, int oldy1, int oldx2, int oldy2, int x1,
			int y1, int x2, int y2) {
		this.parent.onZoomRotate(oldx1, oldy1, oldx2, oldy2, x1, y1, x2, y2);
	}

	@Override
	public void onTouchFinished() {
		this.parent.onTouchFinished();
	}

}
