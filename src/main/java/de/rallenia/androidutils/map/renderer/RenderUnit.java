/*
 * Immutable pairing of a Path with its Paint, produced by a scheme's renderers and drawn as it is
 * by NewRenderer.
 */
package de.rallenia.androidutils.map.renderer;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A path with the paint it is drawn with. Units are drawn in the order of their list.
 */
public class RenderUnit {

	private final Path path;
	private final Paint paint;

	public RenderUnit(Path path, Paint paint) {
		this.path = path;
		this.paint = paint;
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}
}
