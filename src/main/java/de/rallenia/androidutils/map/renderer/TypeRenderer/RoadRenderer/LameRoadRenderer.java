/*
 * Draws every road as an open polyline of projected points, all in one shared path. The path is
 * returned twice: first as a wide black line, then as a narrower light grey line over it, which
 * leaves a black edge along each road. Unlike the building renderer, it never closes a subpath, so
 * the ends of a road stay unconnected.
 */
package de.rallenia.androidutils.map.renderer.TypeRenderer.RoadRenderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.map.renderer.Projection;
import de.rallenia.androidutils.map.renderer.RenderUnit;
import de.rallenia.androidutils.map.renderer.Types.Road;
import de.rallenia.androidutils.utils.CollectionFactory;

import java.util.Collection;
import java.util.Iterator;

public class LameRoadRenderer implements RoadRenderer {
    private static String TAG = LameRoadRenderer.class.getSimpleName();
    @Override
    public Collection<RenderUnit> render(Collection<Road> roads, Projection proj) {
        Path path = new Path();


        for (Road r : roads){

            Iterator<Location> it = r.getPoints().iterator();

            // A road with no points adds nothing. Each road that has points starts a new subpath,
            // so separate roads are not joined by a line.
            if (it.hasNext()){
                Location current = it.next();
                Point currentPoint = proj.project(current);

                path.moveTo(currentPoint.x, currentPoint.y);
            }
            while(it.hasNext()) {
                Location current = it.next();
                Point currentPoint = proj.project(current);

                path.lineTo(currentPoint.x, currentPoint.y);
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8f);
        paint.setStyle(Paint.Style.STROKE);

        // The copy inherits anti-aliasing, round caps and stroke style, and only colour and width
        // change. The 8 px black line under the 5 px grey line leaves 1.5 px of black on each
        // side.
        Paint stroke = new Paint(paint);
        stroke.setColor(Color.LTGRAY);
        stroke.setStrokeWidth(5f);

        // Our path is in fact drawn twice. One time with a seamless black style and another time
        // with a line stroke style.
        Collection<RenderUnit> r = CollectionFactory.createList();
        // The black line comes first, so the grey line covers its middle when the units are drawn
        // in list order.
        r.add( new RenderUnit(path, paint));
        r.add( new RenderUnit(path, stroke));

        return r;
    }
}
