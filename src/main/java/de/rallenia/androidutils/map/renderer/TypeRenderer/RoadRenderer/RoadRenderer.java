package de.rallenia.androidutils.map.renderer.TypeRenderer.RoadRenderer;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Road;

import java.util.Collection;

/**
 * Allows arbitrary {@link Road} items to be rendered. Projection parameters have to be provided for this.
 */
public interface RoadRenderer {

    /**
     * Implementations project each item's points through proj and return paths with their paints.
     */
    Collection<RenderUnit> render(Collection<Road> items, Projection proj);

}
