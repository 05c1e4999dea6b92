/*
 * Draws a red filled triangle that spans the full width at the top and narrows to a point at the
 * bottom centre. It carries the OSMPoint it marks for whoever placed it.
 */
package de.rallenia.androidutils.map.view.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import de.rallenia.androidutils.adt.OSMPoint;

/**
 * A map pin for one point. PoiOverlay lays it out with its bottom centre on the point; it is
 * never measured, so it draws to its bounds.
 */
public class LandmarkView extends View {

    private final OSMPoint landmark;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pin = new Path();

    public LandmarkView(Context context, OSMPoint landmark) {
        super(context);
        this.landmark = landmark;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    public OSMPoint getLandmark() {
        return landmark;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so a relayout to other bounds
        // reshapes the pin.
        pin.reset();
        pin.moveTo(0, 0);
        pin.lineTo(getWidth(), 0);
        pin.lineTo(getWidth() / 2f, getHeight());
        pin.close();
        canvas.drawPath(pin, paint);
    }
}
