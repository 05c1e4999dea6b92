package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.geodata.visualizer.PathVisualizer;
import de.rallenia.androidutils.map.view.MapView;
import de.rallenia.androidutils.map.view.surfaces.Projection;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p/>
 * This Overlay will draw LineStrings (roads, paths...) on the map.
 */
public class LinesOverlay extends View {

    public static final String TAG = "LinesOverlay";
    public static final int MAXDISTANCE = 5;

    MapView mapView;
    Projection projection;
    Matrix rotationMatrix;
    List<OSMLineString> lines;
    /**
     * The path and point are reused for every line and frame to avoid allocating during onDraw.
     */
    Path path = new Path();
    Point point = new Point();

    /**
     * Constructor needed for program logic
     */
    public LinesOverlay(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor used when inflating from XML
     */
    public LinesOverlay(Context context, AttributeSet aSet) {
        super(context, aSet);
        init(context);
    }

    /**
     * Constructor used when inflating from XML with a style
     */
    public LinesOverlay(Context context, AttributeSet aSet, int style) {
        super(context, aSet, style);
        init(context);
    }

    private void init(Context context) {
        Log.i(TAG, "init()");

        // overlays have to explicitly ask for being drawn on
        setWillNotDraw(false);

        // List of roads to draw
        lines = Collections.synchronizedList(new LinkedList<OSMLineString>());

        rotationMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {

		/*
         * mapView has to be set before anything useful can happen
		 */
        if (mapView != null) {
            // Holding the list lock keeps setLines and clearLines on other threads from changing
            // the list during iteration.
            synchronized (lines) {
                canvas.drawColor(Color.TRANSPARENT);

                if (mapView.isRotationEnabled()) {
                    canvas.rotate(-mapView.getProjection().getMapRotation(), getWidth() / 2, getHeight() / 2);
                }

                for (OSMLineString line : lines) {
                    // a path is a connected set of line segments
                    Paint paint = PathVisualizer.getPaintForLine(line, mapView.getZoomLevel());
                    // A null paint means this line is not drawn at the current zoom level.
                    if (paint != null) {

                        // resets path, i.e. goes back to draw-mode
                        path.reset();

                        // the first element starts the path
                        boolean firstElement = true;

                        // iterate over all line segments and add them to path
                        for (Location location : line.getElements()) {

                            // The first location is projected for moveTo and then again for
                            // lineTo, giving a zero-length first segment.
                            if (firstElement) {
                                projection.toPixels(location, point);
                                path.moveTo(point.x, point.y);
                                firstElement = false;
                            }

                            // projects (latitude|longitude) to (x|y)
                            projection.toPixels(location, point);

                            // add next (x|y) pair to path
                            path.lineTo(point.x, point.y);
                        }

                        // once path has been built, draw it
                        // paint contains a different line renderer that has been retrieved above
                        if (paint != null) {
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the {@code lines} list in a synchronized block with a list of roads that are to be drawn and than requests a redraw of the
     * canvas of this overlay.
     *
     * @param newRoads list of roads to populate the lines list with
     */
    public void setLines(List<OSMLineString> newRoads) {
        synchronized (lines) {
            lines.clear();
            // Contents are replaced in place, so the list object that onDraw and the other methods
            // lock on stays the same.
            lines.addAll(newRoads);
        }
        // postInvalidate may be called from any thread, so lines can be set from a background
        // loader.
        postInvalidate();
    }

    /**
     * Clears the {@code lines} list in a synchronized block and than requests a redraw of the canvas of this overlay.
     */
    public void clearLines() {
        synchronized (lines) {
            lines.clear();
        }
        postInvalidate();
    }

    /**
     * Sets this overlays mapView field. This call is mandatory!
     *
     * @param mapView MapView to set the field to
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        // The projection is fetched once here. Until this is called, onDraw draws nothing, and a
        // null argument throws.
        this.projection = this.mapView.getProjection();
    }
}
