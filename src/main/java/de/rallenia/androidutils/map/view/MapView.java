/*
 * A ViewGroup that stacks its children, the map surface and overlays, at full size and coordinates
 * them. It owns the Projection (center, zoom, rotation, pointing direction), the last user
 * location and the follow-user, rotation and dragging modes. Sensor callbacks update the
 * projection and redraw every retained layer. A touch on the surface that an external listener
 * does not consume turns off following and rotation. Mode and zoom changes are sent to registered
 * MapViewListeners in registration order. The surface and overlays receive this view only when
 * they are attached through the add and set methods.
 */
package de.rallenia.androidutils.map.view;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import de.rallenia.androidutils.map.view.overlays.CompassOverlay;
import de.rallenia.androidutils.map.view.overlays.LinesOverlay;
import de.rallenia.androidutils.map.view.overlays.LocationOverlay;
import de.rallenia.androidutils.map.view.overlays.PoiOverlay;
import de.rallenia.androidutils.map.view.overlays.RouteOverlay;
import de.rallenia.androidutils.map.view.surfaces.MapSurface;
import de.rallenia.androidutils.map.view.surfaces.Projection;
import de.rallenia.androidutils.sensors.SensorLocationListener;
import de.rallenia.androidutils.sensors.SensorOrientationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Main class to display a map.
 */
public class MapView extends ViewGroup implements View.OnTouchListener, SensorLocationListener, SensorOrientationListener
{
  public static final String TAG = MapView.class.getSimpleName();

  private List<MapViewListener> listeners;

  private MapSurface surface;
  private PoiOverlay poiOverlay;
  private LocationOverlay locationOverlay;
  private RouteOverlay routeOverlay;
  private ZoomControls zoomControls;
  /**
   * Gets the first chance at every surface touch; see onTouch.
   */
  private View.OnTouchListener externalTouchListener;

  protected Projection projection;

  /**
   * Starts as a placeholder at latitude 0, longitude 0 and is replaced on the first non-null fix.
   */
  protected Location userLocation;

  /**
   * While true, every location update moves the map center to the user.
   */
  protected boolean userCentered;

  /**
   * If activated the map is rotated with the device orientation.
   */
  protected boolean rotationEnabled;

  /**
   * Say if user can move the map when pressing by hand.
   */
  protected boolean draggingEnabled;

  /**
   * Say if the map zooming on doubletap.
   */
  protected boolean doubleTabEnabled;

  public MapView(Context context)
  {
    super(context);
    init(context);
  }

  public MapView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public MapView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * All three constructors end here. Defaults are dragging on, following on, rotation off and
   * double tap on.
   */
  protected void init(Context context)
  {
    Log.i(TAG, "init()");

    this.listeners = new ArrayList<MapViewListener>();
    userLocation = new Location("hardcoded");
    userLocation.setLatitude(0);
    userLocation.setLongitude(0);
    // Created before any setter runs, because setZoomLevel, setMapCenter and setUserCentered all
    // go through it.
    projection = new Projection(this);
    draggingEnabled = true;
    userCentered = true;
    rotationEnabled = false;
    doubleTabEnabled = true;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Every child gets the full size of this view with its origin at 0,0, so the surface and
    // overlays cover exactly the same area. For example, bounds from 10 to 410 give each child 0
    // to 400.
    for (int i = 0; i < getChildCount(); i++)
    {
      View v = getChildAt(i);
      v.layout(0, 0, right - left, bottom - top);
    }
  }

  public void onDestroy()
  {
    Log.i(TAG, "onDestroy()");
    if(surface != null)
      surface.onDestroy();
  }

  @Override
  public void postInvalidate()
  {
    // Fans the redraw out to the surface and to the location, POI and route overlays kept in
    // fields. Compass and lines overlays are not kept, so they are not redrawn here.
    super.postInvalidate();
    if(surface != null)
      surface.postInvalidate();
    if(locationOverlay != null)
      locationOverlay.postInvalidate();
    if(poiOverlay != null)
      poiOverlay.postInvalidate();
    if(routeOverlay != null)
      routeOverlay.postInvalidate();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    boolean wasExtHandled = false;
    if (externalTouchListener != null)
    {
      wasExtHandled = externalTouchListener.onTouch(view, event);
    }
    // A touch the external listener does not consume counts as the user taking over the map, so
    // rotation and following are both turned off.
    if(!wasExtHandled)
    {
      setRotationEnabled(false);
      setUserCentered(false);
    }
    // Returning false lets the surface's own touch handling run as usual under Android's
    // OnTouchListener contract.
    return wasExtHandled;
  }

  @Override
  public void onLocationChanged(Location location)
  {
    // A null location is ignored and changes nothing.
    if (location != null)
    {
      // A bearing from the location fix turns the user marker. The next orientation callback
      // overwrites that direction.
      if (location.hasBearing())
        projection.setPointingDirection(location.getBearing());
      userLocation = location;
      // The map center moves only while following. Otherwise only the stored user location
      // changes.
      if (userCentered)
      {
        projection.setMapCenter(location);
        fireMapCenterChanged(location);
      }
      postInvalidate();
    }
  }

  @Override
  public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy)
  {
    // With rotation on, the map turns by yaw and the marker points straight up. With rotation off,
    // the map stays fixed and the marker turns by yaw.
    if (rotationEnabled)
    {
      projection.setMapRotation(yaw);
      projection.setPointingDirection(0);
    }
    else
    {
      projection.setPointingDirection(yaw);
    }
    postInvalidate();
  }

  public void addListener(MapViewListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(MapViewListener listener)
  {
    listeners.remove(listener);
  }

  public void fireMapInteractionStarts()
  {
    for (MapViewListener l : listeners)
      l.onMapInteractionStarts();
  }

  public void fireMapInteractionStops()
  {
    for (MapViewListener l : listeners)
      l.onMapInteractionStops();
  }

  public void fireMapCenterChanged(Location mapCenter)
  {
    for (MapViewListener l : listeners)
      l.onMapCenterChanged(mapCenter);
  }

  public void fireZoomLevelChanged(int zoomLevel)
  {
    for (MapViewListener l : listeners)
      l.onZoomLevelChanged(zoomLevel);
  }

  public void fireSurfaceDoubleTap(Location location)
  {
    for (MapViewListener l : listeners)
      l.onSurfaceDoubleTap(location);
  }

  public void fireSurfaceLongClick(Location dest)
  {
    for (MapViewListener l : listeners)
      l.onSurfaceLongClick(dest);
  }

  public void fireSurfaceTouched(MotionEvent event)
  {
    for (MapViewListener l : listeners)
      l.onSurfaceTouched(event);
  }

  public void StartUiUpdating()
  {
    if(surface != null)
      surface.StartUiUpdating();
  }

  public void StopUiUpdating()
  {
    if(surface != null)
      surface.StopUiUpdating();
  }

  /**
   * Does nothing before a surface is added, and in that case the stored flag is also left
   * unchanged.
   */
  public void setDraggingEnabled(boolean draggingEnabled)
  {
      if (surface != null)
      {
          this.draggingEnabled = draggingEnabled;
          if (draggingEnabled)
          {
              surface.setLongClickable(true);
          }
          else
          {
              surface.setLongClickable(false);
          }
      }
  }

  public boolean isDraggingEnabled() {
    return this.draggingEnabled;
  }

  /**
   * Turning rotation on also turns following on. setUserCentered(false) turns it off again. The
   * calls do not loop, because the true case only calls setUserCentered(true), which does not call
   * back into this method.
   */
  public void setRotationEnabled(boolean rotationEnabled)
  {
    this.rotationEnabled = rotationEnabled;
    if (rotationEnabled)
      setUserCentered(true);

    // Listeners are told even when the value did not change.
    for (MapViewListener l : listeners)
      l.onRotateMapChanged(this.rotationEnabled);
  }

  public boolean isRotationEnabled() {
    return this.rotationEnabled;
  }

  /**
   * Calls setRotationEnabled(false) when following is switched off.
   */
  public void setUserCentered(boolean userCentered)
  {
    this.userCentered = userCentered;
    if (!userCentered)
      setRotationEnabled(false);
    // Switching following on recenters the map on the last known user location at once, without
    // waiting for the next fix.
    if (userCentered)
    {
      projection.setMapCenter(userLocation);
    }

    for (MapViewListener l : listeners)
      l.onFollowUserChanged(userCentered);
  }

  public boolean isUserCentered() {
    return this.userCentered;
  }

  public void setDoubleTapEnabled(boolean doubletap){
    this.doubleTabEnabled=doubletap;
  }

  public boolean isDoubleTabEnabled(){
    return this.doubleTabEnabled;
  }

  public void setZoomControls(ZoomControls zoomControls)
  {
    // A null argument is ignored and keeps any controls set earlier.
    if (zoomControls != null)
    {
      this.zoomControls = zoomControls;
      this.zoomControls.setOnZoomInClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Each button steps the projection zoom by one level through the Projection and then
          // reports the resulting level to listeners.
          projection.zoomIn();
          fireZoomLevelChanged(projection.getZoomLevel());
        }
      });
      this.zoomControls.setOnZoomOutClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          projection.zoomOut();
          fireZoomLevelChanged(projection.getZoomLevel());
        }
      });
    }
  }

  public ZoomControls getZoomControls()
  {
    return zoomControls;
  }

  public void setExternalTouchListener(View.OnTouchListener externalTouchListener){
    this.externalTouchListener=externalTouchListener;
  }

  public View.OnTouchListener getExternalTouchListener(){
    return this.externalTouchListener;
  }

  public Projection getProjection()
  {
    return projection;
  }

  public Location getMapCenter()
  {
    return projection.getMapCenter();
  }

  public void setMapCenter(Location mapCenter)
  {
    projection.setMapCenter(mapCenter);
  }

  public int getZoomLevel()
  {
    return projection.getZoomLevel();
  }

  public void setZoomLevel(int zoomLevel)
  {
    projection.setZoomLevel(zoomLevel);
  }

  public Location getUserLocation()
  {
    return userLocation;
  }

  /**
   * Converts the pixel corner 0,0 into a geographic location through the projection, so the result
   * follows the current zoom, center and rotation.
   */
  public Location getTopLeft()
  {
    Location tl = new Location("mapview");
    Point tlp = new Point(0, 0);
    projection.toLocation(tlp, tl);
    return tl;
  }

  public Location getBottomRight()
  {
    Location br = new Location("mapview");
    // Uses the view's current width and height, so the result depends on layout having run.
    Point brp = new Point(getWidth(), getHeight());
    projection.toLocation(brp, br);
    return br;
  }

  /**
   * The compass overlay only receives this view and is not stored, so postInvalidate does not
   * reach it.
   */
  public void setCompassOverlay(CompassOverlay compassOverlay)
  {
    if (compassOverlay != null)
      compassOverlay.setMapView(this);
  }

  public void addMapSurface(MapSurface mapSurface)
  {
    if (mapSurface != null)
    {
      // The surface is made clickable and long-clickable, and this view becomes its touch
      // listener, so onTouch sees every touch on the map.
      mapSurface.setClickable(true);
      mapSurface.setLongClickable(true);
      mapSurface.setOnTouchListener(this);
      mapSurface.setMapView(this);
      this.surface = mapSurface;
    }
  }

  public void setPoiOverlay(PoiOverlay poiOverlay)
  {
    if (poiOverlay != null)
    {
      this.poiOverlay = poiOverlay;
      this.poiOverlay.setMapView(this);
    }
  }

  public void setLinesOverlay(LinesOverlay linesOverlay)
  {
    if (linesOverlay != null)
      linesOverlay.setMapView(this);
  }

  public void setLocationOverlay(LocationOverlay locationOverlay)
  {
    if (locationOverlay != null)
    {
      this.locationOverlay = locationOverlay;
      this.locationOverlay.setMapView(this);
    }
  }

  public void setRouteOverlay(RouteOverlay routeOverlay)
  {
    if (routeOverlay != null)
    {
      this.routeOverlay = routeOverlay;
      this.routeOverlay.setMapView(this);
    }
  }

}
