/*
 * Button that paints the platform compass icon in a 48 by 48 pixel box at its top-left corner.
 * When a needle drawable is set, it paints that needle over the icon, turned opposite to the map's
 * rotation around the icon's centre. setMapView must be called before drawing with a needle set,
 * since the rotation is read from the map view's projection.
 */
package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import de.rallenia.androidutils.map.view.MapView;

/**
 * Draws a compass along with a compass needle, indicating north. The needle is only drawn
 * if a needle drawable has been set.
 *
 */
public class CompassOverlay extends Button {

    private Resources resources;
    private Drawable compassDrawable;
    private Drawable needleDrawable;
    private MapView mapView;

    public CompassOverlay(Context context) {
        super(context);
        init(context);
    }

    public CompassOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CompassOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        resources = context.getResources();
        compassDrawable = resources.getDrawable(android.R.drawable.ic_menu_compass);
        compassDrawable.setBounds(0, 0, 48, 48);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        compassDrawable.draw(canvas);

        // The compass is drawn before this rotation, so only the needle turns with the map.
        if (needleDrawable != null) {
            //Axis of needle rotation is in the center of the compass
            canvas.rotate(-mapView.getProjection().getMapRotation(), compassDrawable.getBounds().exactCenterX(), compassDrawable.getBounds().exactCenterY());
            needleDrawable.draw(canvas);
        }
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setNeedleDrawable(Drawable needleDrawable) {
        this.needleDrawable = needleDrawable;
        // Giving the needle the same bounds as the compass makes their centres coincide, so the
        // needle pivots on its own middle.
        this.needleDrawable.setBounds(0, 0, 48, 48);
    }

}
