package org.dormenix.hcimodules.pocketmenu;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PocketMenuTutorial {

   private static final String TAG = "PocketMenuTutorial";
   /** The PocketMenu on which the tutorial tasks are performed */
   protected PocketMenu pocketMenu;
   /** Sequence of pre-defined gestures the user should execute by following the tutorial */
   protected List<PocketMenuTutorialTask> tasks;
   /** Position of the current task, which the user should complete */
   private int currentTaskIndex;
   private boolean alwaysVisible;
   private boolean consumeAllEvents;
   private boolean speakItemsOnSelection;
   private boolean speakItemsOnLongClick;
   private boolean stopSpeechOnTouchUp;

    public PocketMenuTutorial(PocketMenu pocketMenu) {
       this.pocketMenu = pocketMenu;
       // The placeholder is spoken at once if a TextToSpeech is already set.
       this.pocketMenu.setTutorialText("Here we will find the help text");
       this.tasks = new ArrayList<PocketMenuTutorialTask>();
    }

    /**
     * @param tutorialText that is shown when the tutorial-task begins. This text ideally
     *                     describes the gesture that the user has to do
     * @param item         on which the user executed the gesture of the task
     * @param type         of the gesture that is expected
     * @see org.dormenix.hcimodules.pocketmenu.PocketMenuTutorialTask.InteractionType
     */
    public void addTask(String tutorialText,
                  PocketMenuItem item,
                  PocketMenuTutorialTask.InteractionType type) {

       PocketMenuTutorialTask task = new PocketMenuTutorialTask(this, tutorialText, item, type);
       tasks.add(task);
    }

    /**
     * Starts the tutorial. The current settings of the PocketMenu are remembered and replaced by
     * the tutorial settings; they are restored when the tutorial is completed.
     */
    public void start() {
       Log.i(TAG, "Starting tutorial");
       // Remember initial Values
       this.alwaysVisible = pocketMenu.isAlwayVisible();
       this.consumeAllEvents = pocketMenu.isConsumeAllEvents();
       this.speakItemsOnSelection = pocketMenu.isSpeakItemsOnSelection();
       this.speakItemsOnLongClick = pocketMenu.isSpeakItemOnLongClick();
       this.stopSpeechOnTouchUp = pocketMenu.isStopSpeechOnTouchUp();

       // Configure PocketMenu for tutorial
       pocketMenu.setTutorialVisible(true);
       // With the menu hidden, every task has to begin by touching the bottom item, which reveals
       // the menu.
       pocketMenu.setAlwaysVisible(false);
       pocketMenu.setConsumeAllEvents(true);
       pocketMenu.setSpeakItemOnLongClick(false);
       pocketMenu.setSpeakItemsOnSelection(false);
       pocketMenu.setStopSpeechOnTouchUp(false);

       this.currentTaskIndex = 0;
       setupCurrentTask();
    }

    public void onCompleted(PocketMenuTutorialTask task) {
       Log.d(TAG, "onCompleted( " + task + " )");
       PocketMenuTutorialTask currentTask = getCurrentTask();
       // The finished task is unregistered before the index moves, so it stops receiving menu
       // events.
       pocketMenu.removeListener(currentTask);
       this.currentTaskIndex ++;
       setupCurrentTask();
    }

    public void onReturnToPrev(PocketMenuTutorialTask task) {
       pocketMenu.removeListener(getCurrentTask());
       if ( currentTaskIndex > 0) {
          this.currentTaskIndex --;
       }
       setupCurrentTask();
    }

    protected void setupCurrentTask() {
       PocketMenuTutorialTask currentTask = getCurrentTask();
       Log.i(TAG, "Current task is " +currentTask);
       if (currentTask != null) {
          pocketMenu.setTutorialText(currentTask.getTutorialText());
          pocketMenu.addListener(currentTask);
          // Long-press speech is switched on only for tasks that expect a slider long-press.
          pocketMenu.setSpeakItemOnLongClick(
                currentTask.getType() == PocketMenuTutorialTask.InteractionType.SLIDER_LONG_CLICK);
       } else {
          // No current task means the index has passed the last task. This also happens at once
          // when no tasks were added. The saved settings are restored here.
          pocketMenu.setTutorialText("Tutorial Completed");
          pocketMenu.setTutorialVisible(false);
          pocketMenu.setAlwaysVisible(alwaysVisible);
          pocketMenu.setConsumeAllEvents(consumeAllEvents);
          pocketMenu.setSpeakItemsOnSelection(speakItemsOnSelection);
          pocketMenu.setSpeakItemOnLongClick(speakItemsOnLongClick);
          pocketMenu.setStopSpeechOnTouchUp(stopSpeechOnTouchUp);
       }
       pocketMenu.invalidate();
    }

    protected PocketMenuTutorialTask getCurrentTask() {
       PocketMenuTutorialTask result = null;
       try {
          // An out-of-range index yields null, which setupCurrentTask treats as the tutorial being
          // finished.
          result = tasks.get(currentTaskIndex);
       } catch(Exception e) {}
       return result;
    }
}
