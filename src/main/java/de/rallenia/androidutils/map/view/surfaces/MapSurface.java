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

import de.rallenia.androidutils.map.view.MapView;

/**
 * The bottom layer of a MapView. No tile source is named anywhere, so it paints a plain
 * background; it handles the gestures on the map and tells the MapView about them.
 */
public class MapSurface extends View
{
  private static final int BACKGROUND = Color.rgb(242, 239, 233);

  private MapView mapView;
  private GestureDetector gestureDetector;
  private boolean dragging;
  private boolean uiUpdating = true;

  public MapSurface(Context context)
  {
    super(context);
    init(context);
  }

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
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
      {
        if (!mapView.isDraggingEnabled())
          return false;
        if (!dragging)
        {
          dragging = true;
          mapView.fireMapInteractionStarts();
        }
        // The new centre is the point the finger moved away from the old centre.
        Location center = new Location("mapsurface");
        Point p = new Point(getWidth() / 2 + Math.round(distanceX), getHeight() / 2 + Math.round(distanceY));
        mapView.getProjection().toLocation(p, center);
        mapView.getProjection().setMapCenter(center);
        mapView.fireMapCenterChanged(center);
        mapView.postInvalidate();
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e)
      {
        if (!mapView.isDoubleTabEnabled())
          return false;
        mapView.fireSurfaceDoubleTap(toLocation(e));
        mapView.getProjection().zoomIn();
        mapView.fireZoomLevelChanged(mapView.getZoomLevel());
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e)
      {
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
    if (mapView == null)
      return super.onTouchEvent(event);
    mapView.fireSurfaceTouched(event);
    gestureDetector.onTouchEvent(event);
    int action = event.getActionMasked();
    if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
    {
      dragging = false;
      mapView.fireMapInteractionStops();
    }
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.drawColor(BACKGROUND);
  }

  /**
   * Redraws are skipped between StopUiUpdating and StartUiUpdating.
   */
  @Override
  public void postInvalidate()
  {
    if (uiUpdating)
      super.postInvalidate();
  }

  public void setMapView(MapView mapView)
  {
    this.mapView = mapView;
  }

  public void StartUiUpdating()
  {
    uiUpdating = true;
    postInvalidate();
  }

  public void StopUiUpdating()
  {
    uiUpdating = false;
  }

  public void onDestroy()
  {
    StopUiUpdating();
  }
}
