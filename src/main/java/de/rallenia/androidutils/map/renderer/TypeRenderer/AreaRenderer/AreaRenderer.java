/*
 * Turns a collection of areas into render units, each pairing a path with the paint to draw it,
 * using the given projection.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.AreaRenderer;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Area;

import java.util.Collection;

public interface AreaRenderer {

	public Collection<RenderUnit> render(Collection<Area> area, Projection projection);
	
}
