/*
 * Projects the outline of every building into one shared Android Path and returns two render units
 * over that same path: a salmon-coloured fill and a dark brown outline. Each building becomes its
 * own subpath. It starts with moveTo at its first projected point, adds lineTo for each later
 * point, and is then closed back to that start.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.BuildingRenderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Building;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;
import java.util.Iterator;

public class LameBuildingRenderer implements BuildingRenderer {
    @Override
    public Collection<RenderUnit> render(Collection<Building> buildings, Projection proj) {
        // One path holds every building, so the caller gets exactly two units whatever the number
        // of buildings.
        Path path = new Path();

        for (Building b : buildings){

            Iterator<Location> it = b.getPoints().iterator();

            // A building with no points skips both moveTo and lineTo, and only close runs for it.
            if(it.hasNext()) {
                Location current = it.next();
                Point currentPoint = proj.project(current);

                path.moveTo(currentPoint.x, currentPoint.y);
            }
            while(it.hasNext()) {
                Location current = it.next();
                Point currentPoint = proj.project(current);

                path.lineTo(currentPoint.x, currentPoint.y);
            }
            // close joins the last point back to the first, so an outline does not need to repeat
            // its starting location.
            path.close();
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 128, 100));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.FILL);

        Paint stroke = new Paint();
        // No width is set here, so the outline keeps the Paint default of 0, which Android draws
        // as a one-pixel hairline at any scale.
        stroke.setColor(Color.rgb(64,32,25));
        stroke.setStyle(Paint.Style.STROKE);

        // Our path is in fact drawn twice. One time with a seamless fill style and another time
        // with a line stroke style.
        Collection<RenderUnit> r = CollectionFactory.createList();
        // The fill is added before the outline, so drawing the units in list order leaves the
        // outline on top.
        r.add(new RenderUnit(path, paint));
        r.add(new RenderUnit(path, stroke));

        return r;
    }
}
