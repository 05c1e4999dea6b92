package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.rallenia.androidutils.map.TileSystem;
import de.rallenia.androidutils.map.view.MapView;
import de.rallenia.androidutils.map.view.surfaces.Projection;

/**
 * Draws the current user location and the inaccuracy of the location as an transparent circle. If a
 * userBitmap is set by setUserBitmap, that bitmap will be drawn instead of the small location marker, and
 * rotated to the pointing direction when map rotation is disabled.
 *
 */
public class LocationOverlay extends View {

    private static final String TAG = LocationOverlay.class.getSimpleName();
    private Paint userLocationPaint;
    private Paint inaccuracyPaint;
    private Point userLocationPix = new Point();
    private MapView mapView;
    private Bitmap userBitmap;
    private Matrix matrix;

    public LocationOverlay(Context context) {
        super(context);
        init();
    }

    public LocationOverlay(Context context, AttributeSet aSet) {
        super(context, aSet);
        init();
    }

    public LocationOverlay(Context context, AttributeSet aSet, int style) {
        super(context, aSet, style);
        init();
    }

    private void init() {
        Log.i(TAG, "init()");

        userLocationPaint = new Paint();
        userLocationPaint.setStyle(Paint.Style.FILL);
        userLocationPaint.setColor(Color.CYAN);

        inaccuracyPaint = new Paint();
        inaccuracyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        inaccuracyPaint.setColor(Color.BLUE);
        inaccuracyPaint.setAlpha(50);
        inaccuracyPaint.setStrokeWidth(2);

        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //Only do anything if mapView and userlocation is set
        if (mapView != null && mapView.getUserLocation() != null) {

            //Get the pixels of the user location on the screen
            Projection proj = mapView.getProjection();
            proj.toPixels(mapView.getUserLocation(), userLocationPix);

            //Draw the inaccuracy circle around the user
            float metersPerPixel = (float) TileSystem.getApproxMetersPerPixel(mapView.getUserLocation().getLatitude(), mapView.getZoomLevel());
            float inacc = (mapView.getUserLocation().getAccuracy() / metersPerPixel);
            // The 3 px base keeps a visible halo around the location even at zero accuracy.
            canvas.drawCircle(userLocationPix.x, userLocationPix.y, (3 + inacc) * proj.getScaleFactor(), inaccuracyPaint);

            //If a userBitmap is set, draw that instead of the small marker circle
            if (userBitmap != null) {

                matrix.reset();

                //Center the bitmap on the location and rotate by pointing direction
                matrix.setTranslate(userLocationPix.x - userBitmap.getWidth() / 2, userLocationPix.y - userBitmap.getHeight() / 2);

                if (!mapView.isRotationEnabled()) {
                    // Applied after the translation, with the location as pivot, so the bitmap
                    // turns in place.
                    matrix.postRotate(proj.getPointingDirection(), userLocationPix.x, userLocationPix.y);
                }

                //draw
                canvas.drawBitmap(userBitmap, matrix, null);
            }

            //If no bitmap is set, draw a simple circle as a userlocation indicator
            else {
                // Fixed 8 px radius, not multiplied by the projection's scale factor, unlike the
                // halo.
                canvas.drawCircle(userLocationPix.x, userLocationPix.y, 8, userLocationPaint);
            }
        }
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setUserBitmap(Bitmap bmp) {
        this.userBitmap = bmp;
    }

}
