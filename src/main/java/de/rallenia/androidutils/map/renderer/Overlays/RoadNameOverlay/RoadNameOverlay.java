/*
 * Contract for an overlay that is handed road names through render and paints them through draw.
 */
package de.rallenia.androidutils.map.renderer.Overlays.RoadNameOverlay;

import de.rallenia.androidutils.map.renderer.Types.RoadName;

import java.util.Collection;

public interface RoadNameOverlay {
	public void render(Collection<RoadName> roadNames);
	public void draw();
}
