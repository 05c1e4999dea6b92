package de.rallenia.androidutils.map.view;

import android.location.Location;
import android.view.MotionEvent;

public interface MapViewListener
{
  /**
   * Called when following the user location is switched on or off.
   */
  public void onFollowUserChanged(boolean followUser);

  public void onMapInteractionStarts();

  public void onMapInteractionStops();

  public void onMapCenterChanged(Location mapCenter);

  public void onZoomLevelChanged(int zoomLevel);

  /**
   * MapView calls this on every setRotationEnabled call, even when the value has not changed.
   */
  public void onRotateMapChanged(boolean mapRotated);

  public void onSurfaceTouched(MotionEvent event);

  /**
   * Called when MapView receive onDoubletap on MapSurface element
   */
  public void onSurfaceDoubleTap(Location location);

  public void onSurfaceLongClick(Location dest);

}
