/*
 * Checks turn-by-turn guidance: a TurningInstructionGenerator takes fixes through the
 * SensorAdapter, follows Routing's current waypoint and produces text instructions, which a
 * TurningInstructionWidget then draws. It also tests what those instructions depend on:
 * Util.difference for the signed angle between two bearings, and the 30 degree threshold that
 * separates a turn from going straight.
 */
package de.rallenia.androidutils.routing.turnbyturn;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.rallenia.androidutils.Util;
import de.rallenia.androidutils.routing.Route;
import de.rallenia.androidutils.routing.Routing;
import de.rallenia.androidutils.routing.waypoint.Waypoint;
import de.rallenia.androidutils.sensors.SensorAdapter;
import de.rallenia.androidutils.sensors.SensorAdapterTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TurningInstructionTest {

	/**
	 * Records only the strings passed to drawText, so the widget's output can be compared as text;
	 * the 200x100 bitmap only gives the canvas something to draw on.
	 */
	static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		TextCanvas() {
			super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	}

	private static List<String> drawn(TurningInstructionWidget widget) {
		TextCanvas canvas = new TextCanvas();
		// onDraw is called directly, so nothing depends on the view being attached or invalidated.
		widget.onDraw(canvas);
		return canvas.texts;
	}

	/** North 111 m, east 110 m (right), north (left), north again (straight), to the destination. */
	@Test
	public void fixesAlongARouteGiveTurnsAndTheWidgetDrawsThem() throws Exception {
		SensorAdapterTest.resetSingletons(RuntimeEnvironment.getApplication());
		Routing routing = Routing.getInstance(RuntimeEnvironment.getApplication());
		TurningInstructionGenerator generator = new TurningInstructionGenerator(routing);
		double[][] points = { { 52.000, 13.000 }, { 52.001, 13.000 }, { 52.001, 13.0016 }, { 52.002, 13.0016 }, { 52.003, 13.0018 } };
		List<Waypoint> waypoints = new ArrayList<Waypoint>();
		for (double[] p : points)
			waypoints.add(new DecisionPoint(SensorAdapterTest.fix(p[0], p[1])));
		routing.setRoute(new Route(waypoints));
		// The generator gets fixes through the same SensorAdapter that feeds Routing, so both see
		// each fix that sendFix delivers.
		SensorAdapter.getInstance(RuntimeEnvironment.getApplication()).addLocationListener(generator::onLocationChanged);
		// Before any fix the generator has no position, so it reports the waiting text.
		assertEquals("Waiting for route or GPS", generator.getTurningInstruction().instruction);

		TurningInstructionWidget widget = new TurningInstructionWidget(RuntimeEnvironment.getApplication());
		widget.layout(0, 0, 200, 100);
		// A widget with no instruction set draws two dashes as placeholders.
		assertEquals(Arrays.asList("-", "-"), drawn(widget));
		widget.setTurningInstruction(generator.getTurningInstruction());

		List<String> heard = new ArrayList<String>();
		// Trace: at the start the next point is 111 m north and the leg after it turns east
		// (right); halfway, 55 m remain; at the corner the next point is 0.0016 degrees east,
		// about 109 m, and the road turns north (left); then 111 m north, where the bend to the
		// destination is under 30 degrees (straight); on the last leg the waiting text returns.
		double[][] walk = { { 52.000, 13.000 }, { 52.0005, 13.000 }, { 52.001, 13.000 }, { 52.001, 13.0016 }, { 52.002, 13.0016 } };
		for (double[] p : walk) {
			SensorAdapterTest.sendFix(RuntimeEnvironment.getApplication(), SensorAdapterTest.fix(p[0], p[1]));
			heard.add(generator.getTurningInstruction().instruction);
		}
		assertEquals(Arrays.asList("In 111 metres turn right", "In 55 metres turn right", "In 109 metres turn left",
				"In 111 metres continue straight", "Waiting for route or GPS"), heard);
		// Index 4 is the destination, the last of the five points.
		assertEquals(4, routing.getCurrentWaypointIndex());

		// Last leg: the angle is unknown, so the widget shows no turn, and the distance to the destination.
		assertEquals(Arrays.asList("STRAIGHT", "112.11 m"), drawn(widget));
	}

	@Test
	public void differenceIsTheSignedTurnAcrossTheWrap() {
		// 170 to -170 crosses the ±180 wrap, so the shortest signed turn is +20 rather than -340.
		assertEquals(20, Util.difference(170, -170), 1e-9);
		assertEquals(-20, Util.difference(-170, 170), 1e-9);
		// A half turn comes out as +180 whichever way it is measured, so +180, not -180, is part
		// of the result range.
		assertEquals(180, Util.difference(0, -180), 1e-9);
		assertEquals(180, Util.difference(-90, 90), 1e-9);
	}

	@Test
	public void thirtyDegreesIsATurnAndAnUnknownAngleIsStraight() {
		TurningInstruction instruction = new TurningInstruction();
		// Exactly ±30 already counts as a turn, so the threshold is inclusive; NaN stands for an
		// unknown angle and must give STRAIGHT.
		double[] angles = { 29.9, -29.9, 30, -30, Double.NaN };
		TurningInstruction.Direction[] expected = { TurningInstruction.Direction.STRAIGHT, TurningInstruction.Direction.STRAIGHT,
				TurningInstruction.Direction.RIGHT, TurningInstruction.Direction.LEFT, TurningInstruction.Direction.STRAIGHT };
		for (int i = 0; i < angles.length; i++) {
			instruction.turningAngle = angles[i];
			assertEquals("angle " + angles[i], expected[i], instruction.getDirection());
		}
	}
}
