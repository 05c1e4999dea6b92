/*
 * Sorts areas into four groups by type: grassy, gray subsoil, water and everything else. Each
 * area's projected outline is traced as a closed polygon into its group's single Path, so one
 * render unit per group is produced however many areas there are. The paint getters are protected
 * and return a new Paint on each call, which lets a subclass swap in other fills.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.AreaRenderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Area;
import de.rallenia.androidutils.map.renderer.Types.AreaType;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SimpleAreaRenderer implements AreaRenderer {

    /**
     * Each of these getters is called once per render call, so a subclass override changes the
     * fill for a whole group at once.
     */
    protected Paint getGrassyPaint() {
        Paint grassyAreaPaint = new Paint();
        grassyAreaPaint.setColor(Color.rgb(50, 245, 50));
        return grassyAreaPaint;
    }

    protected Paint getGraySubsoilPaint() {
        Paint graySubsoilPaint = new Paint();
        graySubsoilPaint.setColor(Color.rgb(255, 255, 200));
        return graySubsoilPaint;
    }

    protected Paint getWaterPaint() {
        Paint waterAreaPaint = new Paint();
        waterAreaPaint.setColor(Color.rgb(50, 75, 245));
        return waterAreaPaint;
    }

    protected Paint getErrorPaint() {
        Paint errorPaint = new Paint();
        errorPaint.setColor(Color.rgb(245, 50, 70));
        return errorPaint;
    }

    @Override
    public Collection<RenderUnit> render(Collection<Area> areas, Projection proj) {

        Path grassyPath = new Path();
        Path subsoilPath = new Path();
        Path waterPath = new Path();
        Path unknownPath = new Path();

        // The four units are created before any area is traced, and the paths are filled
        // afterwards. With no areas, all four paths stay empty.
        Collection<RenderUnit> result = CollectionFactory.createSet();

        result.add(new RenderUnit(grassyPath, getGrassyPaint()));
        result.add(new RenderUnit(subsoilPath, getGraySubsoilPaint()));
        result.add(new RenderUnit(waterPath, getWaterPaint()));
        result.add(new RenderUnit(unknownPath, getErrorPaint()));

        for (Area area : areas) {
            Path currentPath = null;

            // Any type not listed here, including new AreaType values, falls to the default and is
            // drawn with the error paint.
            switch (area.getAreaType()) {
            case GARDEN:
            case GOLF:
            case NATURE:
            case PARK:
            case ALLOTMENTS:
            case CEMETERY:
            case FARM:
            case FARMLAND:
            case FARMYARD:
            case FOREST:
            case GRASS:
            case GREENHOUSE:
            case MEADOW:
            case ORCHARD:
            case PLANTS:
            case VILLAGE_GREEN:
            case VINEYARD:
            case HEATH:
            case SCRUB:
            case TREE_ROW:
            case GREENFIELD:
                currentPath = grassyPath;
                break;
            case STADIUM:
            case TRACK:
            case BROWNFIELD:
            case COMMERCIAL:
            case CONSTRUCTION:
            case INDUSTRIAL:
            case LANDFILL:
            case MILITARY:
            case QUARRY:
            case RAILWAY:
            case RESIDENTIAL:
                currentPath = subsoilPath;
                break;
            case WATER:
            case FISHING:
                currentPath = waterPath;
                break;
            default:
                currentPath = unknownPath;
            }

            if (currentPath != null) {
                // Each area needs at least one point, since the first next() is called without a
                // check. Every area starts its own subpath with moveTo, so its outline is not
                // joined to the previous area in the same group.
                List<Location> points = area.getPoints();
                Iterator<Location> iter = points.iterator();
                Point firstPoint = proj.project(iter.next());
                Point nextPoint = null;
                currentPath.moveTo(firstPoint.x, firstPoint.y);
                while (iter.hasNext()) {
                    nextPoint = proj.project(iter.next());
                    currentPath.lineTo(nextPoint.x, nextPoint.y);
                }
                // close the polygon
                currentPath.lineTo(firstPoint.x, firstPoint.y);
            }
        }

        return result;
    }

}
