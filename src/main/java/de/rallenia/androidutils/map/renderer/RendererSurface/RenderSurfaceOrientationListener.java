/*
 * Receives filtered orientation readings and passes only the heading on to the owning view, which
 * rotates the map by it while the compass is enabled.
 */
package de.rallenia.androidutils.map.renderer.RendererSurface;

import de.rallenia.androidutils.sensors.orientation.FilteredOrientationChangedListener;

class RenderSurfaceOrientationListener extends
		FilteredOrientationChangedListener {
	private RendererSurfaceView parent;

	RenderSurfaceOrientationListener(RendererSurfaceView parent) {
		super(100, true, false, false, false);
		this.parent = parent;
	}

	@Override
	public void onFilteredOrientationChanged(float heading, float pitch,
			float roll, float pitchangle) {
		this.parent.onOrientationChanged(heading);
	}

	/**
	 * Accuracy changes have no effect on the view; pitch, roll and pitch angle are dropped as
	 * well.
	 */
	@Override
	public void onAccuracyChanged(int accuracy) {
	}

}
