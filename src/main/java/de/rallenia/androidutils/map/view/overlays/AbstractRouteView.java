/*
 * Base view for drawing a route over a map. On each draw it rotates the canvas to match the map,
 * projects the route's waypoints into one connected pixel path plus a marker point for the current
 * waypoint, and hands the canvas to a subclass to paint them. Subclass constructors must call
 * init(), which creates the path and marker point and then asks the subclass for its paints.
 * setMapView and setRouting must both be called before the first draw, and any exception while
 * drawing is printed, skipping that frame.
 */
package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import de.rallenia.androidutils.map.view.MapView;
import de.rallenia.androidutils.map.view.surfaces.Projection;
import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.routing.waypoint.Waypoint;

public abstract class AbstractRouteView extends View {
    protected MapView mapView;
    protected Routing routing;
    protected Point activeWaypoint;
    protected Path path;
    private Projection proj;

    public AbstractRouteView(Context context) {
        super(context);
    }

    public AbstractRouteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init() {
        // (-10, -10) lies above and to the left of the view's origin, and is the marker position
        // used while there is no current waypoint.
        activeWaypoint = new Point(-10, -10);
        path = new Path();
        initPaints();
    }

    protected abstract void initPaints();

    /**
     * Rebuilds the path from scratch on every call: the first waypoint starts it with moveTo and
     * each later one adds a line, so waypoints A, B, C give moveTo(A), lineTo(B), lineTo(C). With
     * no route the path stays empty and the marker keeps its last position.
     */
    private void updatePath() {
        path.reset();
        boolean first = true;
        Point out = new Point(0, 0);
        if (routing.getRoute() != null) {
            for (Waypoint waypoint : routing.getRoute().getWaypoints()) {
                Location loc = waypoint.getLocation();
                proj.toPixels(loc, out);

                if (first) {
                    first = false;
                    path.moveTo(out.x, out.y);
                    continue;
                }
                path.lineTo(out.x, out.y);
            }

            Location currentWaypointLocation = routing.getCurrentWaypointLocation();

            if (currentWaypointLocation != null) {
                proj.toPixels(currentWaypointLocation, activeWaypoint);
            }
            else {
                activeWaypoint = new Point(-10, -10);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (mapView.isRotationEnabled()) {
                // Rotating by the negative map rotation around the view centre makes the path,
                // projected in unrotated pixels, turn with the map.
                canvas.rotate(-mapView.getProjection().getMapRotation(), getWidth() / 2, getHeight() / 2);
            }
            updatePath();
            drawPathTo(canvas);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    protected abstract void drawPathTo(Canvas canvas);

    public void setRouting(Routing routing) {
        this.routing = routing;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        // The projection is cached here and reused by updatePath, so the map view must be set
        // before drawing.
        this.proj = this.mapView.getProjection();

    }
}
