/*
 * Concrete route overlay that draws the path built by the base class as a translucent dark line.
 * While routing has a current waypoint, it marks that waypoint with a translucent circle sized to
 * the waypoint radius and a solid grey dot on top.
 */
package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import de.rallenia.androidutils.map.TileSystem;

public class RouteOverlay extends AbstractRouteView {

    private static final int STROKE_WIDTH = 4;

    private Paint pathPaint;
    private Paint inaccuracyPaint;
    private Paint activeWaypointPaint;

    public RouteOverlay(Context context) {
        super(context);
        // Each constructor calls init() itself, since the base constructors do not, so the paints
        // exist before the first draw.
        init();
    }

    public RouteOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RouteOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void initPaints() {
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(STROKE_WIDTH);
        pathPaint.setARGB(100, 40, 40, 40);

        activeWaypointPaint = new Paint();
        activeWaypointPaint.setStyle(Paint.Style.FILL);
        activeWaypointPaint.setColor(Color.GRAY);
        activeWaypointPaint.setStrokeWidth(0);

        inaccuracyPaint = new Paint();
        inaccuracyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        inaccuracyPaint.setColor(Color.DKGRAY);
        inaccuracyPaint.setAlpha(50);
        inaccuracyPaint.setStrokeWidth(2);
    }

    @Override
    protected void drawPathTo(Canvas canvas) {
        canvas.drawPath(path, pathPaint);

        if (routing.getRoute() != null && activeWaypoint != null && routing.hasCurrentWaypoint()) {
            //waypoint radius circle, converted from meters to pixels
            float metersPerPixel = (float) TileSystem.
                    getApproxMetersPerPixel(routing.getCurrentWaypointLocation().getLatitude(),
                            mapView.getZoomLevel());

            // The radius in metres becomes pixels by dividing by metres per pixel at the
            // waypoint's latitude and the current zoom; for example 20 m at 2 m/px gives 10 px.
            float radius = (routing.getWaypointRadius(false) / metersPerPixel);

            // The 3 px added keeps the circle visible when the radius is zero; the 8 px dot is
            // drawn second so it sits on top.
            canvas.drawCircle(activeWaypoint.x, activeWaypoint.y, 3 + radius, inaccuracyPaint);
            canvas.drawCircle(activeWaypoint.x, activeWaypoint.y, 8, activeWaypointPaint);
        }
    }

}
