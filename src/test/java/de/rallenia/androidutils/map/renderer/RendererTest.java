/*
 * Exercises the vector renderer end to end in a Robolectric activity with native graphics. Most
 * tests load the area from StubServer into an OverpassNodeManager, or start from an empty one.
 * createView wires a RendererSurfaceView to a NewRenderer whose render calls are counted. Tests
 * then move the position, pinch and tap by dispatching synthetic MotionEvents, and read colours
 * back from screen pixels. colourAt and pinch keep a local copy of the position and the
 * metres-per-pixel scale, so every move and zoom must go through moveTo and pinch. Further tests
 * check the POI and difficulty overlays, routes read from the assets, PoiManager distances,
 * Projection and RoadType.
 */
package de.rallenia.androidutils.map.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import de.rallenia.androidutils.R;
import de.rallenia.androidutils.adt.GeodataContainer;
import de.rallenia.androidutils.adt.OSMLineString;
import de.rallenia.androidutils.geodata.retriever.overpass.OverpassNodeManager;
import de.rallenia.androidutils.map.renderer.RendererSurface.RendererSurfaceView;
import de.rallenia.androidutils.map.renderer.TypeOverlay.DifficultyOverlay.SingleHeartOverlay;
import de.rallenia.androidutils.map.renderer.TypeOverlay.PoiOverlay.IconPoiOverlay;
import de.rallenia.androidutils.map.renderer.TypeOverlay.RouteOverlay.SimpleRouteOverlay;
import de.rallenia.androidutils.map.renderer.TypeRenderer.AreaRenderer.BitmapAreaRenderer;
import de.rallenia.androidutils.map.renderer.TypeRenderer.BuildingRenderer.MinimumSizeRenderer;
import de.rallenia.androidutils.map.renderer.TypeRenderer.DifficultyRenderer.Difficulty;
import de.rallenia.androidutils.map.renderer.TypeRenderer.RoadRenderer.WidthRoadRenderer;
import de.rallenia.androidutils.map.renderer.Types.Road;
import de.rallenia.androidutils.map.renderer.Types.RoadType;
import de.rallenia.androidutils.map.renderer.Types.poi.Poi;
import de.rallenia.androidutils.map.renderer.Types.poi.PoiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RendererTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Incremented after each completed NewRenderer.render, which tells a full render apart from
	 * the view merely shifting the last image.
	 */
	private final AtomicInteger renders = new AtomicInteger();
	private RendererSurfaceView view;
	/**
	 * The test's own copy of the shown centre; colourAt measures from it, so it must match the
	 * last setNewPosition.
	 */
	private Location position;
	/**
	 * Mirrors the view's scale; it starts at 0.5 m/px and only pinch changes it.
	 */
	private float metresPerPixel = 0.5f;

	private static Location at(double lat, double lon) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/**
	 * The manager's onUpdate override releases the latch, so this returns only after the first
	 * update, or fails after 20 seconds.
	 */
	private static OverpassNodeManager loadArea(Location around) throws Exception {
		StubServer.start();
		final CountDownLatch loaded = new CountDownLatch(1);
		OverpassNodeManager manager = new OverpassNodeManager(around) {
			@Override
			public void onUpdate() {
				loaded.countDown();
			}
		};
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		return manager;
	}

	/** A laid out view drawing the data with the job's Scheme. */
	private void createView(int size, OverpassNodeManager data) {
		view = new RendererSurfaceView(activity);
		view.layout(0, 0, size, size);
		view.setParentActivity(activity);
		Scheme scheme = new Scheme();
		scheme.setRoadRenderer(new WidthRoadRenderer());
		scheme.setBuildingRenderer(new MinimumSizeRenderer(5));
		scheme.setAreaRenderer(new BitmapAreaRenderer(activity.getResources()));
		view.setRenderer(new NewRenderer(scheme, view.getProjection(), data) {
			@Override
			public void render(Canvas canvas, Location location, float metresPerPixel) {
				super.render(canvas, location, metresPerPixel);
				renders.incrementAndGet();
			}
		});
	}

	/**
	 * startRendering must report success before update() is asked for the first render.
	 */
	private void start(Location l) {
		moveTo(l);
		assertTrue(view.startRendering());
		view.update();
	}

	private void moveTo(Location l) {
		position = l;
		view.setNewPosition(l);
		view.update();
	}

	/**
	 * Draws the whole view into a fresh ARGB bitmap on every call, so each read sees the current
	 * frame.
	 */
	private Bitmap screen() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** The colour on screen where (lat, lon) is shown. */
	private int colourAt(double lat, double lon) {
		double metresPerDegree = 6371000 * Math.PI / 180;
		double x = view.getWidth() / 2 + (lon - position.getLongitude()) * metresPerDegree
				* Math.cos(Math.toRadians(position.getLatitude())) / metresPerPixel;
		double y = view.getHeight() / 2 - (lat - position.getLatitude()) * metresPerDegree / metresPerPixel;
		return screen().getPixel((int) x, (int) y);
	}

	/**
	 * Allows a difference of up to 9 in each of red, green and blue, so anti-aliasing and texture
	 * shading still match; alpha is not compared.
	 */
	private static boolean near(int colour, int expected) {
		return Math.abs(Color.red(colour) - Color.red(expected)) < 10
				&& Math.abs(Color.green(colour) - Color.green(expected)) < 10
				&& Math.abs(Color.blue(colour) - Color.blue(expected)) < 10;
	}

	/**
	 * Polls every 50 ms, because rendering runs off the test thread, and fails with "timed out"
	 * after 20 seconds.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * Each x,y pair becomes one pointer whose id is its index; an odd trailing value is dropped.
	 */
	private static MotionEvent touch(int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// All events share down and event time 0.
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers on the centre row moving from distance `from` to distance `to`. */
	private void pinch(float from, float to) {
		float c = view.getWidth() / 2;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c - from / 2, c));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				c - from / 2, c, c + from / 2, c));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c - to / 2, c, c + to / 2, c));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c - to / 2, c));
		metresPerPixel *= from / to;
	}

	private void tap(int x, int y) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	/** Pixels along a screen row or column that are not the plain map background. */
	private int roadWidth(boolean column, int at, int from, int to) {
		Bitmap s = screen();
		int background = s.getPixel(column ? at : from, column ? from : at);
		int width = 0;
		for (int i = from; i < to; i++) {
			// Pixels within the near tolerance of the background count as background, and every
			// other pixel adds one.
			width += near(column ? s.getPixel(at, i) : s.getPixel(i, at), background) ? 0 : 1;
		}
		return width;
	}

	@Test
	public void vectorMapShowsTheAreaAroundThePositionAndFollowsMovesAndZoom() throws Exception {
		// The loaded area is around 52.11, 8.16, and the view starts near it.
		OverpassNodeManager data = loadArea(at(52.11, 8.16));
		createView(1000, data);
		start(at(52.1112, 8.1620));
		final int building = Color.rgb(255, 128, 100), road = Color.LTGRAY;
		await(() -> near(colourAt(52.1125, 8.1650), building));
		assertTrue(near(colourAt(52.1100, 8.1620), road)); // Hauptstrasse
		assertTrue(near(colourAt(52.1112, 8.1600), road)); // Lindenweg
		assertFalse(near(colourAt(52.1125, 8.1635), building)); // west of the Rathaus

		// 50 m east: the map is shifted, not rendered again
		moveTo(at(52.1112, 8.16273));
		await(() -> near(colourAt(52.1125, 8.1642), building));
		// A 50 m move must shift the existing image: the render count stays at 1 while the
		// building appears 50 m further west on screen.
		assertEquals(1, renders.get());
		// a fix alone, with no update() from the host, shifts it too
		position = at(52.1112, 8.1630);
		view.setNewPosition(position);
		await(() -> near(colourAt(52.1125, 8.1641), building));
		assertEquals(1, renders.get());

		// zooming out 4x renders the map again, now with the Stadtpark in its grass texture
		pinch(400, 100);
		// Zooming out 4x moves the scale from 0.5 to 2 m/px, and the count reaching 2 shows a new
		// render.
		await(() -> renders.get() == 2);
		await(() -> near(colourAt(52.1180, 8.1650), Color.rgb(0x4C, 0xAF, 0x50)));

		// far away a full render; zoomed in 16x the primary road is wider than the residential
		moveTo(at(52.1102, 8.1603));
		await(() -> near(colourAt(52.1125, 8.1650), building)); // a zoom during a render would be lost
		assertEquals(3, renders.get());
		pinch(50, 800);
		await(() -> renders.get() == 4);
		await(() -> roadWidth(true, 700, 578, 778) > 30);
		// At 0.125 m/px, column 700 is scanned over rows 578..777 across the primary road, and row
		// 300 over columns 236..435 across the residential one. The primary must be at least 3 px
		// wider, and the residential at least 35 px.
		int primary = roadWidth(true, 700, 578, 778), residential = roadWidth(false, 300, 236, 436);
		assertTrue(primary + " vs " + residential, primary >= residential + 3 && residential >= 35);

		// After a stop and restart, the next render must give the same primary width, so the zoom
		// level survives restarting.
		assertTrue(view.stopRendering());
		assertTrue(view.startRendering());
		view.update();
		await(() -> renders.get() == 5);
		await(() -> roadWidth(true, 700, 578, 778) == primary);
		view.stopRendering();
	}

	@Test
	public void poiIconsShowNearThePositionAndATapOpensTheDescription() throws Exception {
		IconPoiOverlay pois = new IconPoiOverlay(activity, 300);
		pois.prepare(new GeodataContainer());
		// 50 m south of the demo cafe
		createView(400, new OverpassNodeManager());
		view.addDynamicOverlay(pois);
		// At 0.5 m/px on a 400 px view, the cafe 50 m north of the position sits 100 px above the
		// centre, which is the tap at (200, 100).
		start(at(52.1120155, 8.1647222));
		final int cafe = Color.rgb(0xFF, 0x8C, 0x00);
		await(() -> colourAt(52.1124655 + 0.00007, 8.1647222) == cafe);
		Thread.sleep(600); // the view drops clicks in its first 500 ms

		tap(200, 100);
		// Runs the queued main-looper work so the click's dialog is created before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Cafe im Beispielhaus", shadowOf(dialog).getTitle().toString());
		assertEquals("Das Cafe im Beispielhaus",
				((TextView) dialog.findViewById(R.id.poiDescription)).getText().toString());
		ImageView image = (ImageView) dialog.findViewById(R.id.poiImage);
		// The dialog image shows the same cafe colour as the map icon.
		assertEquals(cafe, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(16, 16));
		view.stopRendering();
	}

	/**
	 * The posList is written as "lon lat" pairs, so arguments given as lat, lon are swapped; only
	 * the first key=value of tag is stored.
	 */
	private static OSMLineString line(long id, String tag, double... latLon) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put(tag.split("=")[0], tag.split("=")[1]);
		StringBuilder posList = new StringBuilder();
		for (int i = 0; i < latLon.length; i += 2) {
			posList.append(latLon[i + 1]).append(' ').append(latLon[i]).append(' ');
		}
		attributes.put("posList", posList.toString().trim());
		return new OSMLineString(id, attributes);
	}

	@Test
	public void difficultyHeartsShowNearThePositionWhileZoomedIn() throws Exception {
		// a heart at the first node of each line, facing along it, with the line's id as level
		DifficultyCalculator calculator = l -> Arrays.asList(new Difficulty(l.getElements().get(0),
				l.getElements().get(0).bearingTo(l.getElements().get(1)), (int) l.getId()));
		GeodataContainer data = new GeodataContainer();
		data.add(line(2, "highway=residential", 52.1110, 8.1620, 52.1110, 8.1640)); // east from 68 m west
		data.add(line(4, "highway=primary", 52.1105, 8.1630, 52.1095, 8.1630)); // south from 56 m south
		data.add(line(3, "waterway=stream", 52.1113, 8.1638, 52.1113, 8.1645)); // no highway: no heart
		SingleHeartOverlay hearts = new SingleHeartOverlay(activity, 1.0, 300, 20, calculator);
		hearts.prepare(data);
		createView(400, new OverpassNodeManager());
		view.addDynamicOverlay(hearts);
		start(at(52.1110, 8.1630));

		// each heart 20 m past its node along the line
		final int two = Color.rgb(0xF0, 0x60, 0x80), three = Color.rgb(0xD0, 0x20, 0x40), four = Color.rgb(0x80, 0x00, 0x10);
		// 20 m east as longitude degrees at about 68283 m per degree at this latitude; the next
		// line uses 111195 m per degree of latitude for 20 m south.
		await(() -> colourAt(52.1110, 8.1620 + 20 / 68283.0) == two);
		assertEquals(four, colourAt(52.1105 - 20 / 111195.0, 8.1630));
		assertFalse(shows(three));

		pinch(400, 100);
		await(() -> renders.get() == 2);
		// After zooming out to 2 m/px the hearts for both levels disappear from the frame.
		await(() -> !shows(two) && !shows(four));
		view.stopRendering();
	}

	/**
	 * Scans every pixel for an exact colour match, unlike near.
	 */
	private boolean shows(int colour) {
		Bitmap s = screen();
		int[] pixels = new int[s.getWidth() * s.getHeight()];
		s.getPixels(pixels, 0, s.getWidth(), 0, 0, s.getWidth(), s.getHeight());
		for (int p : pixels) {
			if (p == colour) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void routesFromTheAssetsFollowTheRoadsAndGiveTheirGpx() throws Exception {
		OverpassNodeManager data = loadArea(at(52.11, 8.16));
		createView(400, data);
		List<SimpleRouteOverlay> routes = SimpleRouteOverlay.readAssets(activity, data.getNodeList(),
				view.getProjection(), true);
		// readAssets returns one overlay even though the assets hold two route files.
		assertEquals(1, routes.size()); // routes/single.txt, one node and no leg, is skipped
		// routes/linde.txt: 1010, 1003, 1021; A* links them along Lindenweg, Hauptstrasse and Birkenweg
		List<String> points = new ArrayList<String>();
		// The pattern expects exactly two spaces between the lat and lon attributes of each GPX
		// point.
		Matcher m = Pattern.compile("lat=\"([0-9.]+)\"  lon=\"([0-9.]+)\"").matcher(routes.get(0).getGPX());
		while (m.find()) {
			// Locale.ROOT keeps the decimal point a dot whatever the default locale.
			points.add(String.format(Locale.ROOT, "%.4f %.4f", Double.valueOf(m.group(1)), Double.valueOf(m.group(2))));
		}
		assertEquals(Arrays.asList("52.1000 8.1600", "52.1050 8.1600", "52.1100 8.1600", "52.1100 8.1650",
				"52.1100 8.1700", "52.1160 8.1700"), points);

		view.addOverlay(routes.get(0));
		start(at(52.1095, 8.1605));
		// White pixels mark the drawn route, so only the legs it follows are white at the crossing
		// near 52.1100, 8.1600.
		await(() -> colourAt(52.1088, 8.1600) == Color.WHITE); // Lindenweg south of the crossing
		assertEquals(Color.WHITE, colourAt(52.1100, 8.1615)); // Hauptstrasse east of it
		assertFalse(Color.WHITE == colourAt(52.1100, 8.1595)); // Hauptstrasse west: not on the route
		assertFalse(Color.WHITE == colourAt(52.1103, 8.1600)); // Lindenweg north: not on the route
		view.stopRendering();
	}

	@Test
	public void nearbyPoisAreThoseWithinTheDistance() {
		PoiManager manager = PoiManager.getExamplePoiManager(activity);
		Location university = at(53.14687, 8.1813);
		// Only one example POI lies within 100 m of the university point, while 1400 m takes in at
		// least a second.
		List<Poi> near = manager.getNearPois(university, 100);
		assertEquals(1, near.size());
		// the institute is about 1.3 km from the university
		assertTrue(manager.getNearPois(university, 1400).size() >= 2);
	}

	@Test
	public void projectionGivesMetresTimesItsFactorEastAndSouth() {
		Projection projection = new Projection(2f);
		Location origin = at(52.11, 8.16), east = at(52.11, 8.17), south = at(52.10, 8.16);
		Point o = projection.project(origin), e = projection.project(east), s = projection.project(south);
		// A 2x factor doubles metres on the x axis and leaves y unchanged for a point due east;
		// the tolerance is 0.5% of the doubled distance.
		assertEquals(2 * origin.distanceTo(east), e.x - o.x, 2 * 0.005 * origin.distanceTo(east));
		assertEquals(0, e.y - o.y);
		assertEquals(2 * origin.distanceTo(south), s.y - o.y, 2 * 0.005 * origin.distanceTo(south));
		assertEquals(0, s.x - o.x);

		// 0.5 m per pixel: 100 projected units (50 m) are 100 px from the pivot
		float[] point = { 110, 20 };
		projection.getConversionMatrix(0.5f, new Point(10, 20)).mapPoints(point);
		assertEquals(110, point[0], 0.01);
	}

	@Test
	public void roadTypeComesFromTheHighwayTagIgnoringCase() {
		// The highway tag value is read regardless of case, so "Tertiary" gives TERTIARY.
		assertEquals(RoadType.RESIDENTIAL, new Road(line(1, "highway=residential", 52.1, 8.1, 52.2, 8.1)).getRoadType());
		assertEquals(RoadType.TERTIARY, new Road(line(1, "highway=Tertiary", 52.1, 8.1, 52.2, 8.1)).getRoadType());
		assertEquals(RoadType.PRIMARY, new Road(line(1, "highway=footway", 52.1, 8.1, 52.2, 8.1)).getRoadType());
	}
}
