/*
 * Tests HuiButtonManager under Robolectric with three 200×100 buttons stacked in a vertical
 * LinearLayout. The layout's 10 px padding puts the buttons at y 10–110, 110–210 and 210–310, so
 * touches at y 60, 160 and 260 land on Play, Stop and the unlabelled button. Touches are
 * dispatched to the container, speech is read back from the engine's shadow, and the main looper
 * is idled so the selection callback can run. Only selections are recorded; the other listener
 * methods are left empty.
 */
package org.dormenix.hcimodules.hui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuiButtonManagerTest {

	private Activity activity;
	private LinearLayout container;
	private Button[] buttons = new Button[3];
	private TextToSpeech tts;
	private HuiButtonManager hui;
	private final List<Button> selected = new ArrayList<Button>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(10, 10, 10, 10);
		String[] labels = { "Play", "Stop", "" };
		for (int i = 0; i < 3; i++) {
			buttons[i] = new Button(activity);
			buttons[i].setText(labels[i]);
			container.addView(buttons[i], new LinearLayout.LayoutParams(200, 100));
		}
		activity.setContentView(container);
		// Lets pending main-thread work, such as layout, run before the manager is built and
		// touches arrive.
		shadowOf(Looper.getMainLooper()).idle();

		// The engine gets a null init listener; the tests only read the spoken text from its
		// shadow.
		tts = new TextToSpeech(activity, null);
		hui = new HuiButtonManager(activity, container, tts, buttons);
		hui.setOnHuiEventListener(new OnHuiEventListener() {
			public void onHuiButtonSelected(Button button) { selected.add(button); }
			public void onHuiButtonChanged(Button prevButton, Button currentButton) {}
			public void onHuiButtonAnimationEnd(Button button) {}
			public void onHuiButtonAnimationStart(Button button) {}
			public void onHuiSelectedUtteranceCompleted(Button button) {}
			public void onHuiButtonCanceled(Button button) {}
			public void onHuiButtonReleased(Button button) {}
		});
		hui.onStart();
	}

	private void touch(int action, int y, long time) {
		// Down time and event time are the same value; x 100 lies inside every button's 10–210 px
		// span.
		MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
		container.dispatchTouchEvent(event);
		event.recycle();
	}

	private List<String> spoken() {
		return shadowOf(tts).getSpokenTextList();
	}

	@Test
	public void exploringVibratesAndSpeaksEachButtonAndReleaseSelectsOnceSpoken() {
		touch(MotionEvent.ACTION_DOWN, 60, 0);
		touch(MotionEvent.ACTION_MOVE, 160, 0);
		touch(MotionEvent.ACTION_MOVE, 260, 0);
		// The last vibration pattern the manager set must be exactly these four values.
		assertArrayEquals(new long[] { 0, 1, 40, 61 },
				shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getPattern());
		// The empty third label is expected to be spoken as "no description".
		assertEquals(List.of("Play", "Stop", "no description"), spoken());

		touch(MotionEvent.ACTION_UP, 160, 0);
		// Releasing over Stop speaks the confirmation first, and the listener hears of the
		// selection only once the looper is idled.
		assertEquals("selected", shadowOf(tts).getLastSpokenText());
		assertTrue(selected.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(buttons[1]), selected);

		// touch exploration goes on after the first selection
		touch(MotionEvent.ACTION_DOWN, 60, 0);
		assertEquals("Play", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void selectionReportsTheReleasedButtonEvenIfTouchesFollowBeforeSpeechEnds() {
		touch(MotionEvent.ACTION_DOWN, 60, 0);
		touch(MotionEvent.ACTION_UP, 60, 0);
		// onResume and a touch on Stop both come before the confirmation finishes, yet Play, the
		// button that was released, must be the one reported.
		hui.onResume();
		touch(MotionEvent.ACTION_DOWN, 160, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(buttons[0]), selected);
	}

	@Test
	public void withDoubleTapOnlyADoubleTapConfirms() {
		hui.setDoubleTapGestureEnabled(true);
		touch(MotionEvent.ACTION_DOWN, 160, 1000);
		touch(MotionEvent.ACTION_UP, 160, 1010);
		// A single tap on Stop only prompts for a double tap and selects nothing.
		assertEquals("Double tap to confirm", shadowOf(tts).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(selected.isEmpty());

		// This tap starts 990 ms after the earlier release, and the next starts 100 ms after this
		// one's release.
		touch(MotionEvent.ACTION_DOWN, 60, 2000);
		touch(MotionEvent.ACTION_UP, 60, 2050);
		touch(MotionEvent.ACTION_DOWN, 60, 2150);
		shadowOf(Looper.getMainLooper()).idle();
		// Stop, the button from the first single tap, is expected even though the double tap lands
		// on Play.
		assertEquals(List.of(buttons[1]), selected);
	}
}
