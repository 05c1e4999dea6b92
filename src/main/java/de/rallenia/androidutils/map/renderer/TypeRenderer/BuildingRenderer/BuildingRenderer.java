package de.rallenia.androidutils.map.renderer.TypeRenderer.BuildingRenderer;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Building;

import java.util.Collection;

/**
 * Allows arbitrary {@link Building} items to be rendered. Projection parameters have to be provided for this.
 */
public interface BuildingRenderer {

    /**
     * Implementations project each item's points through proj and return paths paired with the
     * paints to draw them.
     */
    Collection<RenderUnit> render(Collection<Building> items, Projection proj);

}
