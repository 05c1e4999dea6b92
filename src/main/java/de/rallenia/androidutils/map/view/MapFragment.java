/*
 * Hosts a MapView in a fragment. It takes a starting zoom level from its arguments or saved state,
 * inflates the layout once, and wires the map surface, the location and route overlays, the zoom
 * controls and a center-user button into the MapView. It registers itself as a MapViewListener so
 * it can reset that button when following the user stops. Location and orientation sensor
 * callbacks, dragging and rotation toggles and UI-update start and stop calls are passed to the
 * MapView, and each does nothing while no map view exists yet.
 */
package de.rallenia.androidutils.map.view;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.map.view.overlays.LocationOverlay;
import de.rallenia.androidutils.map.view.overlays.RouteOverlay;
import de.rallenia.androidutils.map.view.surfaces.MapSurface;
import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.sensors.SensorLocationListener;
import de.rallenia.androidutils.sensors.SensorOrientationListener;

public class MapFragment extends Fragment implements MapViewListener, SensorLocationListener, SensorOrientationListener
{
  public static final String TAG = MapFragment.class.getSimpleName();
  public static final String BUNDLE_ZOOM_LEVEL = "bundle_zoom_level";

  private MapView mapView;
  private View view;
  private Routing routing;

  /**
   * Used when neither the arguments nor the saved state carry a zoom level.
   */
  private int startZoomLevel = 18;

  private ImageButton centerUserButton;

   public static MapFragment newInstance(int startZoomLevel) {
      MapFragment fragment = new MapFragment();
      Bundle args = new Bundle();
      args.putInt(BUNDLE_ZOOM_LEVEL, startZoomLevel);
      fragment.setArguments(args);
      return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      if (args != null && args.containsKey(BUNDLE_ZOOM_LEVEL)) {
          startZoomLevel = args.getInt(BUNDLE_ZOOM_LEVEL);
      }
      // Checked after the arguments, so a saved zoom level wins over the one passed to
      // newInstance.
      if (savedInstanceState != null) {
          if (savedInstanceState.containsKey(BUNDLE_ZOOM_LEVEL)){
              startZoomLevel = savedInstanceState.getInt(BUNDLE_ZOOM_LEVEL);
          }
      }
      // Fetched here because onCreateView hands it to the route overlay.
      routing = Routing.getInstance(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    Log.i(TAG, "onCreateView");
    // The view tree is cached, so inflation and wiring run only on the first call and the fragment
    // is not registered as a listener twice.
    if (view == null)
    {
      view = inflater.inflate(R.layout.fragment_map, container, false);

      mapView = (MapView) view.findViewById(R.id.mapview);

      // The projection already exists at this point because MapView creates it in its constructor.
      mapView.setZoomLevel(startZoomLevel);


      MapSurface mapSurface = (MapSurface) view.findViewById(R.id.mapsurface);
      mapView.addMapSurface(mapSurface);

      LocationOverlay locationOverlay = (LocationOverlay) view.findViewById(R.id.locationoverlay);
      locationOverlay.setUserBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_arrow));
      mapView.setLocationOverlay(locationOverlay);

      RouteOverlay routeOverlay = (RouteOverlay) view.findViewById(R.id.routeoverlay);
      routeOverlay.setRouting(routing);
      mapView.setRouteOverlay(routeOverlay);

      centerUserButton = (ImageButton) view.findViewById(R.id.centeruserbutton);
      centerUserButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Each tap moves one step along a cycle. The first tap centers on the user and switches
          // the icon. The next tap turns on rotation and disables the button.
          // onFollowUserChanged(false) re-enables the button and restores the icon.
          if (!mapView.isUserCentered())
          {
            mapView.setUserCentered(true);
            centerUserButton.setImageResource(R.drawable.icon_rotate_user);
          }
          else if (!mapView.isRotationEnabled())
          {
            mapView.setRotationEnabled(true);
            centerUserButton.setEnabled(false);
          }
        }
      });

      ZoomControls zoomControls = (ZoomControls) view.findViewById(R.id.ZoomControls);
      mapView.setZoomControls(zoomControls);

      // Registered before the setUserCentered(true) call below, so this fragment gets that
      // onFollowUserChanged(true) event and ignores it.
      mapView.addListener(this);

      // The map follows the user from the start. Until the first location fix arrives, this
      // centers the map on MapView's 0,0 placeholder.
      mapView.setUserCentered(true);
    }
    return view;
  }

  @Override
  public void onFollowUserChanged(boolean followUser)
  {
    // Only the switch-off case is handled. A touch on the map turns following off, and this resets
    // the button so the center-then-rotate cycle can start again.
    if (!followUser)
    {
      centerUserButton.setEnabled(true);
      centerUserButton.setImageResource(R.drawable.icon_center_user);
    }
  }

  @Override
  public void onMapInteractionStarts()
  {
  }

  @Override
  public void onMapInteractionStops()
  {
  }

  @Override
  public void onMapCenterChanged(Location mapCenter)
  {
  }

  @Override
  public void onZoomLevelChanged(int zoomLevel)
  {
  }

  @Override
  public void onSurfaceDoubleTap(Location location)
  {
  }

  @Override
  public void onRotateMapChanged(boolean mapRotated)
  {
  }

  @Override
  public void onSurfaceLongClick(Location dest)
  {
  }

  @Override
  public void onSurfaceTouched(MotionEvent event)
  {
  }

  @Override
  public void onOrientationChanged(float yaw, float pitch, float roll, int accuracy)
  {
    // Sensor callbacks can arrive before onCreateView has created the map view, so they are
    // dropped until then.
    if(mapView != null)
      mapView.onOrientationChanged(yaw, pitch, roll, accuracy);
  }

  @Override
  public void onLocationChanged(Location location)
  {
    if(mapView != null)
      mapView.onLocationChanged(location);
  }

  public boolean isDraggingEnabled()
  {
    // Reports false rather than failing while no map view exists.
    return mapView != null ? mapView.isDraggingEnabled() : false;
  }

  public void setDraggingEnabled(boolean isEnabled) {
      if(mapView != null)
          mapView.setDraggingEnabled(isEnabled);
  }

  public boolean isRoationEnabled()
  {
      return mapView != null ? mapView.isRotationEnabled() : false;
  }

  public void setRotationEnabled(boolean isEnabled)
  {
      if(mapView != null)
          mapView.setRotationEnabled(isEnabled);
  }

  /**
   * Passed through MapView, which forwards it to the map surface when one is attached.
   */
  public void StartUiUpdating()
  {
    if(mapView != null)
      mapView.StartUiUpdating();
  }

  public void StopUiUpdating()
  {
    if(mapView != null)
      mapView.StopUiUpdating();
  }

}
