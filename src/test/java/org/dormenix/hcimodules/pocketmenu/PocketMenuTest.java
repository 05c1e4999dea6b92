/*
 * Tests PocketMenu and PocketMenuTutorial under Robolectric with two buttons and a slider laid out
 * in a 400×800 menu. Touches are fed straight into the menu's dispatchTouchEvent, so all
 * coordinates are in the menu's own frame. A recording listener turns selections, presses and
 * slider changes into strings whose order the tests assert, and spoken text is read back from the
 * engine's shadow. Across the tests, a slider's value is expected to be the touch x divided by the
 * menu width, and a swipe far enough to the right is expected to press a button.
 */
package org.dormenix.hcimodules.pocketmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PocketMenuTest {

   private final Context context = RuntimeEnvironment.getApplication();
   private final List<String> events = new ArrayList<String>();
   private TextToSpeech tts;
   private PocketMenu menu;
   private PocketMenuButton play;
   private PocketMenuButton stop;
   private PocketMenuSlider volume;

   /** Items are 80 px squares stacked from the bottom: Play at y 760, Stop at 680, Volume at 600; their centre x is 40. */
   @Before
   public void setUp() {
      tts = new TextToSpeech(context, null);
      menu = new PocketMenu(context);
      menu.setTextToSpeech(tts);
      play = menu.addButton("Play", android.R.drawable.ic_media_play);
      stop = menu.addButton("Stop", android.R.drawable.ic_media_pause);
      volume = menu.addSlider("Volume", android.R.drawable.ic_lock_silent_mode_off, true);
      // Sets the bounds to 400 px wide and 800 px tall; the item positions and the slider's scale
      // depend on them.
      menu.layout(0, 0, 400, 800);
   }

   private void recordEvents() {
      menu.addListener(new PocketMenuListener() {
         public void onItemSelected(PocketMenuItem item) { events.add("selected " + item.getName()); }
         public boolean onSliderChanging(PocketMenuSlider slider, double value) {
            events.add("changing " + value);
            return false;
         }
         public boolean onSliderChanged(PocketMenuSlider slider, double value) {
            events.add("changed " + slider.getName() + " " + value);
            return false;
         }
         public void onInteractedWithItem(PocketMenuItem item) { events.add("pressed " + item.getName()); }
         public String getSliderStateDescription(PocketMenuSlider slider, double value) { return null; }
      });
   }

   private void touch(int action, int x, int y) {
      // Down time and event time are both 0, so the menu sees no time pass between touches.
      MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
      menu.dispatchTouchEvent(event);
      event.recycle();
   }

   @Test
   public void touchingSelectsAndSpeaksAndSwipingPressesButtonsAndSetsSliders() {
      recordEvents();
      touch(MotionEvent.ACTION_DOWN, 40, 680);
      // Touching an item speaks its name at once, without idling the looper.
      assertEquals("Stop", shadowOf(tts).getLastSpokenText());
      // A move of 90 px to the right from x 40 goes past the 80 px item, and the test expects it
      // to press Stop.
      touch(MotionEvent.ACTION_MOVE, 130, 680);
      touch(MotionEvent.ACTION_UP, 130, 680);

      touch(MotionEvent.ACTION_DOWN, 40, 600);
      // x 200 of the 400 px width gives 0.5, the release at 300 gives 0.75, and that final value
      // is reported once more as changed.
      touch(MotionEvent.ACTION_MOVE, 200, 600);
      touch(MotionEvent.ACTION_UP, 300, 600);
      assertEquals(List.of("selected Stop", "pressed Stop", "selected Volume", "changing 0.5",
            "changing 0.75", "changed Volume 0.75"), events);
      // The delta is 0, so the stored value must be exactly 0.75.
      assertEquals(0.75, volume.getValue(), 0);
   }

   @Test
   public void sliderValueAndButtonSizeAreClampedToTheMenuWidth() {
      recordEvents();
      touch(MotionEvent.ACTION_DOWN, 40, 600);
      // 600 / 400 = 1.5, which the slider holds at 1.0.
      touch(MotionEvent.ACTION_MOVE, 600, 600);
      touch(MotionEvent.ACTION_UP, 600, 600);
      assertEquals("changed Volume 1.0", events.get(events.size() - 1));

      // 1.5 is taken as 1.0: a swipe has to go further than the 400 px width
      menu.setButtonSizePercentage(1.5);
      events.clear();
      touch(MotionEvent.ACTION_DOWN, 40, 760);
      // The expected list holds one press for the whole touch, though both moves go beyond x 400.
      touch(MotionEvent.ACTION_MOVE, 430, 760);
      touch(MotionEvent.ACTION_MOVE, 500, 760);
      assertEquals(List.of("selected Play", "pressed Play"), events);
   }

   @Test
   public void itemsAndSliderKeepToTheMenuWhenItSitsRightOfItsParentsEdge() {
      // The menu now sits 100 px right of its parent's left edge, but touches still arrive in menu
      // coordinates, so x 300 must give 300 / 400 = 0.75, not (300 − 100) / 400 = 0.5.
      menu.layout(100, 0, 500, 800);
      recordEvents();
      touch(MotionEvent.ACTION_DOWN, 40, 600);
      touch(MotionEvent.ACTION_MOVE, 300, 600);
      touch(MotionEvent.ACTION_UP, 300, 600);
      // There is only one move, so only one changing event appears.
      assertEquals(List.of("selected Volume", "changing 0.75", "changed Volume 0.75"), events);
   }

   @Test
   public void tutorialWalksThroughItsTasksAndRestoresTheMenu() {
      TextView text = new TextView(context);
      menu.setTutorialTextView(text);
      // Tasks run in the order they are added; each names the item and the kind of interaction
      // that completes it.
      PocketMenuTutorial tutorial = new PocketMenuTutorial(menu);
      tutorial.addTask("Press Play", play, PocketMenuTutorialTask.InteractionType.BUTTON_PRESSED);
      tutorial.addTask("Set the volume", volume, PocketMenuTutorialTask.InteractionType.SLIDER_CHANGED);
      tutorial.addTask("Find Stop", stop, PocketMenuTutorialTask.InteractionType.ITEM_SELECTED);
      tutorial.start();
      // start shows the first task in the text view at once.
      assertEquals("Press Play", text.getText().toString());
      assertEquals(View.VISIBLE, text.getVisibility());

      // only selecting Play is not the task's gesture
      touch(MotionEvent.ACTION_DOWN, 40, 760);
      touch(MotionEvent.ACTION_UP, 40, 760);
      // Idling lets any task change posted to the main thread run before the text is checked.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Press Play", text.getText().toString());

      touch(MotionEvent.ACTION_DOWN, 40, 760);
      // A swipe on Play presses it, which completes the first task and moves on to the slider
      // task.
      touch(MotionEvent.ACTION_MOVE, 130, 760);
      touch(MotionEvent.ACTION_UP, 130, 760);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Set the volume", text.getText().toString());

      touch(MotionEvent.ACTION_DOWN, 40, 760);
      // Moving up from Play to y 600 reaches Volume, and the move right to x 200 then sets it to
      // 0.5, which counts as a slider change.
      touch(MotionEvent.ACTION_MOVE, 40, 600);
      touch(MotionEvent.ACTION_MOVE, 200, 600);
      touch(MotionEvent.ACTION_UP, 200, 600);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Find Stop", text.getText().toString());

      touch(MotionEvent.ACTION_DOWN, 40, 760);
      // Dragging from Play onto Stop selects it, which completes the last task.
      touch(MotionEvent.ACTION_MOVE, 40, 680);
      touch(MotionEvent.ACTION_UP, 40, 680);
      shadowOf(Looper.getMainLooper()).idle();
      // The expected speech holds the intro line, each task and the closing line but no item
      // names, so items must not be spoken while the tutorial runs.
      assertEquals(List.of("Here we will find the help text", "Press Play", "Set the volume", "Find Stop",
            "Tutorial Completed"), shadowOf(tts).getSpokenTextList());
      assertEquals(View.INVISIBLE, text.getVisibility());
      // After completion, all four menu flags are expected to be true again.
      assertTrue(menu.isAlwayVisible() && menu.isSpeakItemsOnSelection() && menu.isSpeakItemOnLongClick()
            && menu.isStopSpeechOnTouchUp());
   }
}
