/*
 * Keeps a MapView's centre, clamped zoom level, rotation and pointing direction, and converts
 * between locations and view pixels through TileSystem's world pixel coordinates at the current
 * zoom. toPixels and toLocation invert each other up to rounding. Both measure from the centre's
 * world pixel, scale by SCALE_FACTOR and shift by half the view size. Setting the centre or the
 * zoom posts an invalidate so the view redraws from the new state. Rotation and pointing direction
 * only store the value, and nothing is redrawn for them here.
 */
package de.rallenia.androidutils.map.view.surfaces;

import android.graphics.Point;
import android.location.Location;

import de.rallenia.androidutils.map.TileSystem;
import de.rallenia.androidutils.map.view.MapView;

/**
 * The view state of a MapView (centre, zoom level, rotation, pointing direction) and the
 * conversion between locations and view pixels. The map centre lies at the middle of the view.
 * Pixels are unrotated: whoever draws rotated turns the canvas by -getMapRotation() itself.
 */
public class Projection
{
  private static final int MIN_ZOOM_LEVEL = 0;
  private static final int MAX_ZOOM_LEVEL = 20;
  private static final float SCALE_FACTOR = 1f;

  private final MapView mapView;
  private Location mapCenter;
  private int zoomLevel = 18;
  private float mapRotation;
  private float pointingDirection;

  public Projection(MapView mapView)
  {
    this.mapView = mapView;
    mapCenter = new Location("projection");
  }

  public Location getMapCenter()
  {
    return mapCenter;
  }

  /**
   * Keeps a copy, so moving the map never changes the caller's location.
   */
  public void setMapCenter(Location mapCenter)
  {
    this.mapCenter = new Location(mapCenter);
    mapView.postInvalidate();
  }

  public int getZoomLevel()
  {
    return zoomLevel;
  }

  public void setZoomLevel(int zoomLevel)
  {
    // Clamps to 0..20, so zoomIn at 20 asks for 21 and the level stays 20. The redraw is posted
    // even when the level did not change.
    this.zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
    mapView.postInvalidate();
  }

  public void zoomIn()
  {
    setZoomLevel(zoomLevel + 1);
  }

  public void zoomOut()
  {
    setZoomLevel(zoomLevel - 1);
  }

  public float getMapRotation()
  {
    return mapRotation;
  }

  public void setMapRotation(float mapRotation)
  {
    this.mapRotation = mapRotation;
  }

  public float getPointingDirection()
  {
    return pointingDirection;
  }

  public void setPointingDirection(float pointingDirection)
  {
    this.pointingDirection = pointingDirection;
  }

  /**
   * View pixels per map pixel.
   */
  public float getScaleFactor()
  {
    return SCALE_FACTOR;
  }

  public void toPixels(Location in, Point out)
  {
    // Offsets from the centre are kept as doubles in world pixels and rounded only once, below, so
    // small offsets are not lost.
    double x = TileSystem.longitudeToPixelX(in.getLongitude(), zoomLevel) - TileSystem.longitudeToPixelX(mapCenter.getLongitude(), zoomLevel);
    double y = TileSystem.latitudeToPixelY(in.getLatitude(), zoomLevel) - TileSystem.latitudeToPixelY(mapCenter.getLatitude(), zoomLevel);
    // Adds half the view size so the centre lands in the middle: in a 480 by 800 view, the centre
    // itself maps to (240, 400).
    out.set((int) Math.round(x * SCALE_FACTOR + mapView.getWidth() / 2.0), (int) Math.round(y * SCALE_FACTOR + mapView.getHeight() / 2.0));
  }

  public void toLocation(Point in, Location out)
  {
    // Reverses toPixels: the view offset from the middle, divided by the scale, is added to the
    // centre's world pixel before converting back.
    double x = TileSystem.longitudeToPixelX(mapCenter.getLongitude(), zoomLevel) + (in.x - mapView.getWidth() / 2.0) / SCALE_FACTOR;
    double y = TileSystem.latitudeToPixelY(mapCenter.getLatitude(), zoomLevel) + (in.y - mapView.getHeight() / 2.0) / SCALE_FACTOR;
    out.setLongitude(TileSystem.pixelXToLongitude(x, zoomLevel));
    out.setLatitude(TileSystem.pixelYToLatitude(y, zoomLevel));
  }
}
