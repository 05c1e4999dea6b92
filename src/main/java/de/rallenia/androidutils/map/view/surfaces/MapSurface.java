/*
 * Turns gestures on the bottom map layer into MapView events and projection changes through a
 * GestureDetector: drags move the map centre, double taps zoom in and long presses report a
 * location. dragging links the first scroll of a drag to its end, so fireMapInteractionStarts and
 * fireMapInteractionStops come in pairs. setMapView must be called before any touch, because every
 * handler uses mapView.
 */
package de.rallenia.androidutils.map.view.surfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.rallenia.androidutils.map.TileSystem;
import de.rallenia.androidutils.map.view.MapView;

/**
 * The bottom layer of a MapView. No tile source is named anywhere, so it paints a plain
 * background; it handles the gestures on the map and tells the MapView about them.
 */
public class MapSurface extends View
{
  /**
   * Same colour as the land background that NewRenderer paints.
   */
  private static final int BACKGROUND = Color.rgb(242, 239, 233);

  private MapView mapView;
  private GestureDetector gestureDetector;
  private boolean dragging;

  public MapSurface(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  private void init(Context context)
  {
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onDown(MotionEvent e)
      {
        // Returning true from onDown is needed for the detector to go on to report scrolls, double
        // taps and long presses.
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
      {
        // With dragging turned off, the scroll is not consumed and no interaction starts.
        if (!mapView.isDraggingEnabled())
          return false;
        if (!dragging)
        {
          dragging = true;
          mapView.fireMapInteractionStarts();
        }
        // The new centre is the point the finger moved away from the old centre.
        Projection projection = mapView.getProjection();
        int zoom = projection.getZoomLevel();
        Location center = new Location(projection.getMapCenter());
        // distanceX and distanceY are the screen pixels scrolled since the last event, positive
        // when the finger moves left or up. Dividing by the scale factor turns them into map
        // pixels at the integer zoom, and adding them moves the centre against the finger. For
        // example, a 10 px swipe to the left at scale factor 2 moves the centre 5 map pixels east.
        double x = TileSystem.longitudeToPixelX(center.getLongitude(), zoom) + distanceX / projection.getScaleFactor();
        double y = TileSystem.latitudeToPixelY(center.getLatitude(), zoom) + distanceY / projection.getScaleFactor();
        center.setLongitude(TileSystem.pixelXToLongitude(x, zoom));
        center.setLatitude(TileSystem.pixelYToLatitude(y, zoom));
        projection.setMapCenter(center);
        mapView.fireMapCenterChanged(center);
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e)
      {
        if (!mapView.isDoubleTabEnabled())
          return false;
        // The tap location is converted and reported before zooming, while it still maps through
        // the old projection.
        mapView.fireSurfaceDoubleTap(toLocation(e));
        mapView.getProjection().zoomIn();
        mapView.fireZoomLevelChanged(mapView.getZoomLevel());
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e)
      {
        // Long presses reach the MapView only while the view is set long-clickable.
        if (isLongClickable())
          mapView.fireSurfaceLongClick(toLocation(e));
      }
    });
  }

  private Location toLocation(MotionEvent e)
  {
    Location location = new Location("mapsurface");
    mapView.getProjection().toLocation(new Point(Math.round(e.getX()), Math.round(e.getY())), location);
    return location;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Every raw event reaches the MapView first, including ones the detector ignores.
    mapView.fireSurfaceTouched(event);
    gestureDetector.onTouchEvent(event);
    int action = event.getActionMasked();
    // An up or a cancel ends a drag that onScroll started, closing the pair that
    // fireMapInteractionStarts opened.
    if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
    {
      dragging = false;
      mapView.fireMapInteractionStops();
    }
    // Always consumes the event, so the view keeps receiving the rest of each gesture.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.drawColor(BACKGROUND);
  }

  public void setMapView(MapView mapView)
  {
    this.mapView = mapView;
  }

  // No tiles: nothing to start or stop.
  public void StartUiUpdating()
  {
  }

  public void StopUiUpdating()
  {
  }

  public void onDestroy()
  {
  }
}
