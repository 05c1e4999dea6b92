/*
 * Tests the tile map widget: MapFragment with sensor-driven centring, rotation and zoom buttons;
 * MapView bounds, gestures and listener events; and the lines, compass and POI overlays.
 * RecordingCanvas stands in for drawing so tests can inspect paints, circles and bitmap centres
 * instead of pixels. Listener callbacks are caught by a dynamic proxy that logs method names in
 * call order. setUp resets the SensorAdapter singletons before each test, so listeners and fixes
 * from earlier tests are cleared. Last come TileSystem's scale and the projection round trip.
 */
package de.rallenia.androidutils.map.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.adt.OSMPoint;
import de.rallenia.androidutils.geodata.visualizer.PathVisualizer;
import de.rallenia.androidutils.geodata.visualizer.lines.HighwayStyle;
import de.rallenia.androidutils.map.TileSystem;
import de.rallenia.androidutils.map.view.overlays.CompassOverlay;
import de.rallenia.androidutils.map.view.overlays.LinesOverlay;
import de.rallenia.androidutils.map.view.overlays.PoiOverlay;
import de.rallenia.androidutils.map.view.surfaces.MapSurface;
import de.rallenia.androidutils.map.view.types.LandmarkView;
import de.rallenia.androidutils.sensors.SensorAdapter;
import de.rallenia.androidutils.sensors.SensorAdapterTest;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/**
	 * Records instead of draws. Paths keep only their paint and only when non-empty, circles keep
	 * centre and radius, and bitmaps keep where their centre lands under the given matrix.
	 */
	public static class RecordingCanvas extends Canvas {
		public final List<Paint> paths = new ArrayList<Paint>();
		public final List<float[]> circles = new ArrayList<float[]>();
		public final List<float[]> bitmapCentres = new ArrayList<float[]>();

		public RecordingCanvas() {
			super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			if (!path.isEmpty())
				paths.add(paint);
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			circles.add(new float[] { cx, cy, radius });
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			float[] centre = { bitmap.getWidth() / 2f, bitmap.getHeight() / 2f };
			matrix.mapPoints(centre);
			bitmapCentres.add(centre);
		}
	}

	public static MapView layOut(MapView mapView, int size) {
		mapView.layout(0, 0, size, size);
		return mapView;
	}

	private final List<String> heard = new ArrayList<String>();
	/**
	 * Every listener call of any method appends its name to heard and returns null, so the order
	 * of events can be asserted.
	 */
	private final MapViewListener listener = (MapViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { MapViewListener.class }, (proxy, method, args) -> {
				heard.add(method.getName());
				return null;
			});

	@Before
	public void setUp() throws Exception {
		SensorAdapterTest.resetSingletons(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each event is recycled right after dispatch, so views must not keep a reference to it.
	 */
	private static void touch(View v, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Down, two moves and up 20 ms apart along row 100; dragging right from 100 to 160 moves the
	 * map centre west.
	 */
	private static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, fromX, 100);
		touch(v, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100);
		touch(v, t + 40, MotionEvent.ACTION_MOVE, toX, 100);
		touch(v, t + 60, MotionEvent.ACTION_UP, toX, 100);
	}

	@Test
	public void mapScreenFollowsTheUserAndAnswersButtonZoomAndDrag() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapFragment fragment = MapFragment.newInstance(16);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		SensorAdapter.getInstance(activity).addLocationListener(fragment);
		SensorAdapter.getInstance(activity).addOrientationListener(fragment);
		MapView mapView = (MapView) activity.findViewById(R.id.mapview);
		View surface = activity.findViewById(R.id.mapsurface);
		assertEquals(16, mapView.getZoomLevel());

		Location user = SensorAdapterTest.fix(52.5, 13.4);
		SensorAdapterTest.sendFix(activity, user);
		RecordingCanvas canvas = new RecordingCanvas();
		activity.findViewById(R.id.locationoverlay).draw(canvas);
		// The location overlay's first bitmap is centred on the view within one pixel, so the map
		// is centred on the fix.
		assertEquals(mapView.getWidth() / 2f, canvas.bitmapCentres.get(0)[0], 1);
		assertEquals(mapView.getHeight() / 2f, canvas.bitmapCentres.get(0)[1], 1);

		drag(surface, 100, 160);
		assertFalse(mapView.isUserCentered());
		assertTrue(mapView.getMapCenter().getLongitude() < 13.4);
		ImageButton button = (ImageButton) activity.findViewById(R.id.centeruserbutton);
		// The first click recentres on the user; the second, while centred, turns on rotation, and
		// an east compass reading then turns the map by 90 degrees.
		button.performClick();
		assertEquals(13.4, mapView.getMapCenter().getLongitude(), 1e-9);
		button.performClick();
		assertTrue(mapView.isRotationEnabled());
		SensorAdapterTest.sendCompassEast(activity);
		assertEquals(90, mapView.getProjection().getMapRotation(), 0.5);

		ZoomControls zoom = (ZoomControls) activity.findViewById(R.id.ZoomControls);
		// Child 1 of the ZoomControls zooms in and child 0 zooms out, one level each.
		zoom.getChildAt(1).performClick();
		assertEquals(17, mapView.getZoomLevel());
		zoom.getChildAt(0).performClick();
		assertEquals(16, mapView.getZoomLevel());
	}

	@Test
	public void mapWidgetGivesItsCornersAndHearsSurfaceGestures() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapView mapView = new MapView(activity);
		MapSurface surface = new MapSurface(activity, null);
		mapView.addView(surface);
		mapView.addMapSurface(surface);
		mapView.layout(10, 10, 266, 266);
		// The surface is laid out from the map's own origin, so the 10 px offset does not appear
		// in its bounds.
		assertEquals(Arrays.asList(0, 0, 256, 256), Arrays.asList(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));

		mapView.setUserCentered(false);
		mapView.setZoomLevel(1);
		mapView.setMapCenter(new Location("test"));
		Location tl = mapView.getTopLeft(), br = mapView.getBottomRight();
		// At zoom 1 the 256 px view spans ±90° of longitude, half the world, and ±66.51326° of
		// Mercator latitude around the 0,0 centre.
		assertEquals(Arrays.asList(66.51326, -90.0, -66.51326, 90.0), Arrays.asList(Math.round(tl.getLatitude() * 1e5) / 1e5,
				tl.getLongitude(), Math.round(br.getLatitude() * 1e5) / 1e5, br.getLongitude()));

		mapView.setZoomLevel(18);
		mapView.addListener(listener);
		mapView.layout(10, 10, 267, 267); // odd size: a sideways drag keeps the latitude
		drag(surface, 100, 160);
		assertEquals(0, mapView.getMapCenter().getLatitude(), 1e-9);
		assertTrue(heard.contains("onSurfaceTouched"));
		int start = heard.indexOf("onMapInteractionStarts");
		// onMapInteractionStarts must come before the first centre change, and
		// onMapInteractionStops must be the last event of the drag.
		assertTrue(start >= 0 && start < heard.indexOf("onMapCenterChanged"));
		assertTrue(mapView.getMapCenter().getLongitude() < 0);
		assertEquals("onMapInteractionStops", heard.get(heard.size() - 1));

		heard.clear();
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart form a double tap, which raises the zoom from 18 to 19 and fires
		// onZoomLevelChanged.
		touch(surface, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(surface, t + 50, MotionEvent.ACTION_UP, 100, 100);
		touch(surface, t + 150, MotionEvent.ACTION_DOWN, 100, 100);
		touch(surface, t + 200, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(heard.contains("onSurfaceDoubleTap") && heard.contains("onZoomLevelChanged"));
		assertEquals(19, mapView.getZoomLevel());

		heard.clear();
		// The looper is idled first so earlier gesture timeouts are flushed; a down held for a
		// further second with no up then counts as a long click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(surface, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(heard.contains("onSurfaceLongClick"));
	}

	@Test
	public void linesOverlayDrawsOnlyTheClassesShownAtTheZoom() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapView mapView = layOut(new MapView(activity), 200);
		mapView.setZoomLevel(14);
		LinesOverlay overlay = new LinesOverlay(activity);
		mapView.setLinesOverlay(overlay);
		HashMap<String, String> residential = new HashMap<String, String>();
		residential.put("posList", "0 0 0.01 0.01");
		residential.put("highway", "residential");
		HashMap<String, String> footway = new HashMap<String, String>(residential);
		footway.put("highway", "footway");
		overlay.setLines(Arrays.asList(new OSMLineString(1, residential), new OSMLineString(2, footway)));
		RecordingCanvas canvas = new RecordingCanvas();
		overlay.draw(canvas);
		// At zoom 14 only the residential line is drawn, once, stroked in its HighwayStyle colour;
		// the footway gives no non-empty path.
		assertEquals(1, canvas.paths.size());
		assertEquals(HighwayStyle.RESIDENTIAL.getColor(), canvas.paths.get(0).getColor());
		assertEquals(Paint.Style.STROKE, canvas.paths.get(0).getStyle());
	}

	@Test
	public void styleByZoom() {
		OSMLineString untagged = new OSMLineString(2, new HashMap<String, String>());
		// An untagged line gets no paint at zoom 16 but the UNKNOWN style at 17.
		assertNull(PathVisualizer.getPaintForLine(untagged, 16));
		assertEquals(HighwayStyle.UNKNOWN.getColor(), PathVisualizer.getPaintForLine(untagged, 17).getColor());
		HashMap<String, String> service = new HashMap<String, String>();
		service.put("highway", "service");
		assertEquals(HighwayStyle.SERVICE, new OSMLineString(3, service).getHighwayStyle());
	}

	@Test
	public void compassNeedleTurnsAboutTheCompassFace() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapView mapView = layOut(new MapView(activity), 200);
		mapView.getProjection().setMapRotation(90);
		CompassOverlay compass = new CompassOverlay(activity);
		compass.layout(0, 0, 100, 100);
		mapView.setCompassOverlay(compass);
		// Translations are recorded as dx, dy and the needle's draw as a null entry, so the
		// translation just before the null shows where the needle is drawn.
		List<float[]> moves = new ArrayList<float[]>();
		compass.setNeedleDrawable(new ColorDrawable() {
			@Override
			public void draw(Canvas canvas) {
				moves.add(null);
			}
		});
		compass.onDraw(new RecordingCanvas() {
			@Override
			public void translate(float dx, float dy) {
				moves.add(new float[] { dx, dy });
			}
		});
		// rotate(degrees, px, py) moves the canvas to the pivot and back before the needle is drawn
		assertArrayEquals(new float[] { -24, -24 }, moves.get(moves.indexOf(null) - 1), 0.01f);
	}

	@Test
	public void poiOverlayStandsPinsOnTheirPointsAndPassesClicks() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapView mapView = layOut(new MapView(activity), 200);
		mapView.setUserCentered(false);
		PoiOverlay overlay = new PoiOverlay(activity);
		mapView.setPoiOverlay(overlay);
		Location east = new Location("test");
		// A point 50 map pixels east of the map centre at zoom 18 appears 50 px right of the view
		// centre at x = 150.
		east.setLongitude(TileSystem.pixelXToLongitude(TileSystem.getMapSize(18) / 2 + 50, 18));
		LandmarkView pin = new LandmarkView(activity, new OSMPoint(7, new HashMap<String, String>(), east));
		List<View> clicked = new ArrayList<View>();
		overlay.setLandmarkViewsOnClickListener(clicked::add);
		overlay.setLandmarkViews(Arrays.asList(pin));
		shadowOf(Looper.getMainLooper()).idle();
		overlay.draw(new RecordingCanvas());
		// The 40 px wide pin is centred on x = 150 and its bottom sits on the centre row at y =
		// 100, so the pin stands on its point.
		assertEquals(Arrays.asList(130, 52, 170, 100), Arrays.asList(pin.getLeft(), pin.getTop(), pin.getRight(), pin.getBottom()));
		pin.performClick();
		assertEquals(Arrays.asList(pin), clicked);
	}

	@Test
	public void projectionRoundTripAndMetersPerPixel() {
		MapView mapView = layOut(new MapView(RuntimeEnvironment.getApplication()), 300);
		Location centre = SensorAdapterTest.fix(52.5, 13.4);
		mapView.setMapCenter(centre);
		mapView.setZoomLevel(15);
		Location back = new Location("test");
		mapView.getProjection().toLocation(new Point(20, 260), back);
		Point p = new Point();
		mapView.getProjection().toPixels(back, p);
		// Pixel to location and back must give exactly the same pixel at zoom 15.
		assertEquals(new Point(20, 260), p);

		assertEquals(0.597164, TileSystem.getApproxMetersPerPixel(0, 18), 1e-6);
		// The scale doubles with each zoom level down and shrinks with the cosine of latitude:
		// zoom −1 at 60° gives 2·156543.034·0.5 ≈ 156543 m per pixel.
		assertEquals(2 * 156543.034 * Math.cos(Math.toRadians(60)), TileSystem.getApproxMetersPerPixel(60, -1), 1e-2);
	}
}
