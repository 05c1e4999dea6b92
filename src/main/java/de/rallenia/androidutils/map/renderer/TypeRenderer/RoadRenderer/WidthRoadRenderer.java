/*
 * Sorts roads into three paths by road type and draws each path twice, as a black base line and a
 * narrower light grey line. Widths are scaled by the projection's pixels per meter, so roads widen
 * as the map zooms in. MOTORWAY through TERTIARY go to primary, RESIDENTIAL goes to secondary, and
 * every other type goes to tertiary. All three black units are listed before all three grey units.
 * Drawn in list order, the grey centres therefore sit over the black edges of every class,
 * including where classes cross.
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

public class WidthRoadRenderer implements RoadRenderer {
    @Override
    public Collection<RenderUnit> render(Collection<Road> roads, Projection proj) {

        Path primary = new Path();
        Path secondary = new Path();
        Path tertiary = new Path();

        Path path;

        for (Road r : roads){
            // A null road type makes this enum switch throw a NullPointerException.
            switch (r.getRoadType()){
                case MOTORWAY:
                case TRUNK:
                case PRIMARY:
                case SECONDARY:
                case TERTIARY:
                    path = primary;
                    break;
                case RESIDENTIAL:
                    path = secondary;
                    break;
                // UNCLASSIFIED, UNSURFACED and TRACK all end up here.
                default:
                    path = tertiary;
                    break;
            }

            Iterator<Location> it = r.getPoints().iterator();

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

        // Each grey line is 1 m narrower than its black line, which leaves a 0.5 m black edge on
        // each side. At 2 pixels per meter, tertiary roads are 8 px black with 6 px grey, primary
        // roads are 10 px with 8 px, and secondary roads are 9 px with 7 px.
        float width = 4f * proj.getPixelPerMeter();
        float strokewidth = width - 1f * proj.getPixelPerMeter();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);

        // The class paints below are copied from these two, so they inherit colour, cap and style
        // and only change the stroke width.
        Paint stroke = new Paint(paint);
        stroke.setColor(Color.LTGRAY);
        stroke.setStrokeWidth(strokewidth);

        // Reusing the width variables does not change paint or stroke, because setStrokeWidth
        // already stored the 4 m values as floats.
        width = 5f * proj.getPixelPerMeter();
        strokewidth = width - 1f * proj.getPixelPerMeter();

        Paint primaryPaint = new Paint(paint);
        primaryPaint.setStrokeWidth(width);

        Paint primaryStroke = new Paint(stroke);
        primaryStroke.setStrokeWidth(strokewidth);

        width = 4.5f * proj.getPixelPerMeter();
        strokewidth = width - 1f * proj.getPixelPerMeter();

        Paint secondaryPaint = new Paint(paint);
        secondaryPaint.setStrokeWidth(width);

        Paint secondaryStroke = new Paint(stroke);
        secondaryStroke.setStrokeWidth(strokewidth);

        // Our path is in fact drawn twice. One time with a seamless black style and another time
        // with a line stroke style.
        Collection<RenderUnit> r = CollectionFactory.createList();
        r.add( new RenderUnit(primary, primaryPaint));
        r.add( new RenderUnit(secondary, secondaryPaint));
        r.add( new RenderUnit(tertiary, paint));


        r.add( new RenderUnit(primary, primaryStroke));
        r.add( new RenderUnit(secondary, secondaryStroke));
        r.add( new RenderUnit(tertiary, stroke));

        return r;

    }

}
