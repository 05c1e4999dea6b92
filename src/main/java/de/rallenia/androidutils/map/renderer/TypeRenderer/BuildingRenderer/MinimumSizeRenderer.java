/*
 * Drops buildings that are too small and passes the rest to the inherited building drawing. A
 * building is kept when some pair of its points lies at least minSize apart as measured by
 * Location.distanceTo, which returns meters.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.BuildingRenderer;

import android.location.Location;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Building;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;

public class MinimumSizeRenderer extends LameBuildingRenderer{

    private float minSize;

    public MinimumSizeRenderer(float minSize) {
        this.minSize = minSize;
    }

    @Override
    public Collection<RenderUnit> render(Collection<Building> buildings, Projection proj) {
        Collection<Building> nBuildings = CollectionFactory.createSet();

        // A building is kept as soon as any two of its points are at least minSize apart
        buildingLoop:
        for (Building b : buildings) {
            // A building with fewer than two points never enters this loop and is dropped. Because
            // j starts at i, each point is also compared with itself at distance 0. With minSize 0
            // or below, any building with two or more points is therefore kept.
            for (int i = 0; i < b.getPoints().size()-1; i++ ) {
                for (int j = i; j < b.getPoints().size(); j++) {
                    Location l1 = b.getPoints().get(i);
                    Location l2 = b.getPoints().get(j);

                    if ( l1.distanceTo(l2) >= minSize) {
                        nBuildings.add(b);
                        continue buildingLoop;
                    }
                }
            }

        }
        return super.render(nBuildings, proj);
    }
}
