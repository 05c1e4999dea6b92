package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.rallenia.androidutils.map.view.MapView;
import de.rallenia.androidutils.map.view.types.LandmarkView;

import java.util.List;

/**
 * <p/>
 * This Overlay will draw LandmarkViews on the map at the correct location.
 */
public class PoiOverlay extends ViewGroup {

    private static final String TAG = PoiOverlay.class.getSimpleName();
    /**
     * Each pin is laid out with its bottom centre on the projected point, so it stands on the
     * landmark.
     */
    private static final int WIDTH = 41;
    private static final int HEIGHT = 48;

    MapView mapView;
    Matrix rotationMatrix;
    Handler handler;
    View.OnClickListener landmarkViewsOnClickListener;

    /**
     * Constructor needed for program logic
     */
    public PoiOverlay(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor used when inflating from XML
     */
    public PoiOverlay(Context context, AttributeSet aSet) {
        super(context, aSet);
        init(context);
    }

    /**
     * Constructor used when inflating from XML with a style
     */
    public PoiOverlay(Context context, AttributeSet aSet, int style) {
        super(context, aSet, style);
        init(context);
    }

    private void init(Context context) {
        // overlays have to explicitly ask for being drawn on
        setWillNotDraw(false);

        rotationMatrix = new Matrix();

        handler = new Handler();
    }

    /**
     * Children are positioned in onDraw instead, because their places depend on the current
     * projection.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    Point out = new Point();

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        // Every child must be a LandmarkView, or the cast throws, and mapView must already be set.
        for (int i = 0; i < getChildCount(); i++) {

            LandmarkView lv = (LandmarkView) getChildAt(i);

            out.set(0, 0);
            mapView.getProjection().toPixels(lv.getLandmark().getLocation(), out);

            // Rotate Points (if map waggles, LandmarkViews have to waggle too)
            if (mapView.isRotationEnabled()) {
                // pivot point is the center of the screen, so translate the point to make it the origin
                float[] tmp = new float[]{out.x - getWidth() / 2, out.y - getHeight() / 2};

                // rotate, that is what we are here for
                rotationMatrix.reset();
                rotationMatrix.setRotate(-mapView.getProjection().getMapRotation());

                // apply the rotation to the point
                rotationMatrix.mapPoints(tmp);

                // finish translation by accounting for the fact that we were acting with the pivot
                // as origin until now
                out.x = (int) (getWidth() / 2 + tmp[0]);
                out.y = (int) (getHeight() / 2 + tmp[1]);
            }

            // For out = (200, 300) the bounds are (180, 252, 220, 300). WIDTH / 2 is 20, so pins
            // are laid out 40 px wide.
            lv.layout(out.x - WIDTH / 2, out.y - HEIGHT, out.x + WIDTH / 2, out.y);
        }
    }

    /**
     * Replaces the child views of this overlay with the given LandmarkViews on the UI thread and than requests a redraw of the
     * canvas of this overlay.
     *
     * @param landmarks list of LandmarkViews to show
     */
    public void setLandmarkViews(final List<LandmarkView> landmarks) {
        // The handler is bound to the looper of the thread that built this view, so children are
        // changed only on that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                for ( LandmarkView lmv : landmarks ) {
                	// The listener is read when the runnable runs. A null listener leaves any
                	// listener a view already has.
                	if ( landmarkViewsOnClickListener != null )
                		lmv.setOnClickListener(landmarkViewsOnClickListener);
                	addView(lmv);
                }
            }
        });
        postInvalidate();
    }

    /**
     * Removes all LandmarkViews on the UI thread and than requests a redraw of the canvas of this overlay.
     */
    public void clearLandmarks() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        });

        postInvalidate();
    }

    /**
     * A listener, that will be attached to each LandmarkView / Pin.
     */
    public void setLandmarkViewsOnClickListener(View.OnClickListener lsnr) {
    	landmarkViewsOnClickListener = lsnr;
    }

    /**
     * Sets this overlays mapView field. This call is mandatory!
     *
     * @param mapView MapView to set the field to
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }
}
