package de.rallenia.androidutils.map.view.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.rallenia.androidutils.map.TileSystem;
import de.rallenia.androidutils.map.view.MapView;

/**
 * Draws a scale on a canvas, to be used as a transparent overlay for a MapView. The scale shows the distance for a third of the width
 * of the MapView, according to the map center and zoom level.
 *
 */
public class ScaleOverlay extends View {

    private Paint paint;
    private MapView mapView;

    public ScaleOverlay(Context context) {
        super(context);
        init();
    }

    public ScaleOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScaleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mapView != null) {
            //Calculate the distance in meters for a third of the mapView width
            double latitude = mapView.getMapCenter().getLatitude();
            int zoomLevel = mapView.getZoomLevel()-1;
            // The width is divided by 3 in integers first, and the product is truncated to whole
            // meters. A 1000 px width uses 333 px.
            int meters = (int) (getWidth() / 3 * TileSystem.getApproxMetersPerPixel(latitude, zoomLevel));
            
            // Draw
            canvas.drawLine(0, getHeight()/2, getWidth(), getHeight()/2, paint);
            canvas.drawLine(0, 0, 0, getHeight(), paint);
            // The right tick sits at width - 1 so it stays inside the view.
            canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight(), paint);
            // With the default left alignment, the text starts at the centre and sits on the scale
            // line as its baseline.
            canvas.drawText(formatDistance(meters), getWidth() / 2, getHeight()/2, paint);
        }
    }
    
    public void setMapView(MapView mv) {
        mapView = mv;
    }
    
    private String formatDistance(int meters) {
    	// Above 1000 m, shows kilometres truncated to one decimal: 12345 becomes 123 / 10.0 =
    	// "12.3km". Exactly 1000 prints as "1000m".
    	return meters > 1000 ?
    			new StringBuilder().append(meters/100/10.0).append("km").toString() :
    			new StringBuilder().append(meters).append("m").toString();
    }
}
