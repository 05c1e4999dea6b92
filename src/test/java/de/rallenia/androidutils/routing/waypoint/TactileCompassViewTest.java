/*
 * Checks that TactileCompassView draws nothing without a destination, and otherwise draws a
 * background bitmap, rotates the canvas by the bearing to the current waypoint relative to the
 * heading in use, and draws a needle bitmap. The canvas logs each drawn bitmap as its index among
 * the four loaded from the same resource ids, with rotations in between, so each draw reduces to a
 * short list. The heading comes from a BearingModule fed with GPS course or compass readings
 * through the shared SensorAdapter.
 */
package de.rallenia.androidutils.routing.waypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import de.rallenia.androidutils.hcimodules.bearing.BearingModule;
import de.rallenia.androidutils.routing.Route;
import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.sensors.SensorAdapterTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TactileCompassViewTest {

	/** Records the rotation and which of the four drawables were drawn, by their index. */
	static class DrawableCanvas extends Canvas {
		/**
		 * Drawn bitmaps are logged by their index in this list; a bitmap not in it would be logged
		 * as -1.
		 */
		final List<Bitmap> bitmaps;
		final List<Object> drawn = new ArrayList<Object>();

		DrawableCanvas(List<Bitmap> bitmaps) {
			super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
			this.bitmaps = bitmaps;
		}

		@Override
		public void rotate(float degrees) {
			// Rounded to an Integer so the log compares equal to plain int literals in the
			// expected lists.
			drawn.add(Math.round(degrees));
			super.rotate(degrees);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			drawn.add(bitmaps.indexOf(bitmap));
		}

		/** Robolectric's BitmapDrawable draws through this one. */
		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			drawn.add(bitmaps.indexOf(bitmap));
		}
	}

	@Test
	public void needlePointsAtTheCurrentWaypointRelativeToTheHeadingInUse() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SensorAdapterTest.resetSingletons(context);
		int[] ids = { android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_mapmode, android.R.drawable.arrow_up_float,
				android.R.drawable.star_big_on };
		TactileCompassView view = new TactileCompassView(context);
		view.setDrawables(ids[0], ids[1], ids[2], ids[3]);
		// Loaded while the view holds its drawables, so the resource cache gives the same bitmaps
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int id : ids)
			bitmaps.add(((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap());
		BearingModule bearingModule = new BearingModule(context);
		view.setBearingModule(bearingModule);
		view.layout(0, 0, 200, 200);

		DrawableCanvas canvas = new DrawableCanvas(bitmaps);
		view.onDraw(canvas);
		// The view returns before drawing anything, without even a rotation, while no route is
		// set.
		assertTrue("no destination, nothing drawn", canvas.drawn.isEmpty());

		// Start, then a waypoint 137 m due east.
		Routing.getInstance(context).setRoute(new Route(Arrays.asList(new Waypoint(SensorAdapterTest.fix(52.0, 13.0)),
				new Waypoint(SensorAdapterTest.fix(52.0, 13.002)))));
		// A fix with bearing 0 makes the course north; the waypoint lies due east of it, so the
		// relative direction is 90 degrees.
		Location walkingNorth = SensorAdapterTest.fix(52.0, 13.0);
		walkingNorth.setBearing(0);
		SensorAdapterTest.sendFix(context, walkingNorth);
		assertEquals(90, bearingModule.getRelativeDirection(), 0.1);
		canvas = new DrawableCanvas(bitmaps);
		view.onDraw(canvas);
		// Background 1, then a 90 degree rotation, then needle 2 drawn in the rotated frame.
		assertEquals(Arrays.asList(1, 90, 2), canvas.drawn);

		// Standing still with the phone pointing east: the compass yaw is the heading.
		SensorAdapterTest.sendFix(context, SensorAdapterTest.fix(52.0, 13.0));
		// This fix carries no bearing, so the heading is taken from the compass, which now reads
		// east.
		SensorAdapterTest.sendCompassEast(context);
		view.setVibrationEnabled(true);
		canvas = new DrawableCanvas(bitmaps);
		view.onDraw(canvas);
		// Facing east with the waypoint due east gives a rotation of 0; the expected list shows
		// the first and fourth bitmaps in use now.
		assertEquals(Arrays.asList(0, 0, 3), canvas.drawn);

		// A fix on the last waypoint reaches the destination, after which the view again draws
		// nothing.
		SensorAdapterTest.sendFix(context, SensorAdapterTest.fix(52.0, 13.002));
		canvas = new DrawableCanvas(bitmaps);
		view.onDraw(canvas);
		assertTrue("destination reached, nothing drawn", canvas.drawn.isEmpty());
	}
}
