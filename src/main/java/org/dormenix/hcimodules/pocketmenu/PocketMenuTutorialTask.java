/*
 * One tutorial step, registered as a menu listener. Every menu callback is mapped to its
 * InteractionType and passed to checkGesture. When both the type and the exact item match,
 * completion is posted to the main looper and reported only if the tutorial still has this task as
 * current. Slider callbacks always answer false, and a state-description request is answered with
 * the slider's own detailed description.
 */
package org.dormenix.hcimodules.pocketmenu;

import android.os.Handler;
import android.os.Looper;

/**
 * One step of a PocketMenuTutorial: it listens to the menu and reports completion once the
 * expected gesture is done on its item.
 */
public class PocketMenuTutorialTask implements PocketMenuListener {

   /** The gesture a task expects, one per menu callback */
   public enum InteractionType {
      /**
       * ITEM_SELECTED comes from onItemSelected, BUTTON_PRESSED from onInteractedWithItem,
       * SLIDER_CHANGING and SLIDER_CHANGED from the two slider callbacks, and SLIDER_LONG_CLICK
       * from getSliderStateDescription.
       */
      ITEM_SELECTED, BUTTON_PRESSED, SLIDER_CHANGING, SLIDER_CHANGED, SLIDER_LONG_CLICK
   }

   private PocketMenuTutorial tutorial;
   private String tutorialText;
   private PocketMenuItem item;
   private InteractionType type;
   /** Completion is posted, because the tutorial changes the menu's listener list that is being iterated */
   private Handler handler = new Handler(Looper.getMainLooper());

   public PocketMenuTutorialTask(PocketMenuTutorial tutorial, String tutorialText,
                                 PocketMenuItem item, InteractionType type) {
      this.tutorial = tutorial;
      this.tutorialText = tutorialText;
      this.item = item;
      this.type = type;
   }

   public String getTutorialText() {
      return tutorialText;
   }

   public InteractionType getType() {
      return type;
   }

   private void checkGesture(InteractionType performed, PocketMenuItem on) {
      // Compares the item by identity, so another item with the same name does not complete the
      // task.
      if (performed == type && on == item) {
         handler.post(new Runnable() {
            @Override
            public void run() {
               // Only the first report counts; the gesture may repeat before this runs.
               if (tutorial.getCurrentTask() == PocketMenuTutorialTask.this) {
                  tutorial.onCompleted(PocketMenuTutorialTask.this);
               }
            }
         });
      }
   }

   @Override
   public void onItemSelected(PocketMenuItem selectedItem) {
      checkGesture(InteractionType.ITEM_SELECTED, selectedItem);
   }

   @Override
   public boolean onSliderChanging(PocketMenuSlider slider, double value) {
      checkGesture(InteractionType.SLIDER_CHANGING, slider);
      // The answer is false whether or not the gesture matched; the task only observes.
      return false;
   }

   @Override
   public boolean onSliderChanged(PocketMenuSlider pocketSlider, double value) {
      checkGesture(InteractionType.SLIDER_CHANGED, pocketSlider);
      return false;
   }

   @Override
   public void onInteractedWithItem(PocketMenuItem pocketButton) {
      checkGesture(InteractionType.BUTTON_PRESSED, pocketButton);
   }

   @Override
   public String getSliderStateDescription(PocketMenuSlider pocketMenuSlider, double value) {
      checkGesture(InteractionType.SLIDER_LONG_CLICK, pocketMenuSlider);
      // A long click on a slider is recognised through this request for its state description,
      // which the task answers with the slider's detailed description.
      return pocketMenuSlider.getDetailedDescription();
   }
}
