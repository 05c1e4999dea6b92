package org.dormenix.hcimodules.pocketmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * In order to develop a new class of PocketMenuItems subclass PocketMenuItem.
 *
 * @see PocketMenuButton
 * @see PocketMenuSlider
 */
public class PocketMenu extends View implements View.OnTouchListener {

   /** Size which the buttons have by default */
   private static final double DEFAULT_BUTTON_SIZE_PERCENTAGE = 0.2;
   /** When the sliders scroll across the border from one category to another there will be some vibration */
   private static final long SLIDER_CATEGORY_MS = 30;
   /** Vibration when a slider is released */
   private static final long RELEASE_SLIDER_MS = 30;
   /** The vibration upon pressing of a button is longer */
   private static final long PRESS_BUTTON_MS = 100;
   /** Upon selecting a button begins a short vibration */
   private static final long SELECT_BUTTON_MS = 50;
   /** Moving the finger more than this number of pixels restarts the wait for a long-press */
   private static final int NOT_MOVING_MARGIN = 5;
   private static final String TAG = "PocketMenu";

   private List<PocketMenuItem> items = new LinkedList<PocketMenuItem>();
   private double buttonSizePercentage = DEFAULT_BUTTON_SIZE_PERCENTAGE;
   private int buttonSize;
   private int buttonMargin = 5;
   private int hyphenMargin = 10;
   /** draws the separating lines between the buttons */
   private Paint hyphenPaint;
   /** highlights the button, that is currently selected */
   private Paint selectedButtonPaint;
   private Paint tutorialPaint;

    /**
    * The menu should always be visible, if true. That means that the user shouldn't have to swipe to view the
    * menu every time he touches it.
    *
    * @see PocketMenu#isAlwayVisible()
    **/
   private boolean alwaysVisible = true;
   /**
    * Events are never passed through the menu to the canvas, if true. Thereby there is no risk of drop-through-events in
    * the touch-enabled screen.
    *
    * @see #isConsumeAllEvents()
    **/
   private boolean consumeAllEvents = true;
   /**
    * The menu is laid out for right-handed use, if true.
    *
    * @see #setRightHanded(boolean)
    **/
   private boolean rightHanded = true;
   /**
    * If true, the pocket menu speaks the item names when it is selected.
    *
    * @see #setSpeakItemsOnSelection(boolean)
    **/
   private boolean speakItemOnSelection = true;
   /**
    * If true, the pocket menu speaks the detailed item description when the user does a long-press gesture on a PocketMenuItem.
    *
    * @see #setSpeakItemOnLongClick(boolean)
    **/
   private boolean speakItemOnLongClick = true;
   /**
    * If true the pocket menu stops the TTS immediately when the touch of the user's finger is released from the screen.
    *
    * @see #setStopSpeechOnTouchUp(boolean)
    **/
   private boolean stopSpeechOnTouchUp = true;
   private boolean menuVisible;
   private boolean tutorialVisible;
   private PocketMenuItem selectedItem;
   private PocketMenuItem lastTouchedItem;
   private PocketMenuSlider selectedSlider;
   private Point lastTouchPoint = new Point();
   private TextView textView;

   /** Haptic feedback */
   private Vibrator vib;
   /** is used to make the menu talk */
   private TextToSpeech tts;
   /** Listeners are notified of actions performed */
   private List<PocketMenuListener> listeners;
   /** Has the long click event on the current selected item been fired for this touch-hold? */
   private boolean longClickFired = false;
   /** Time at which the current wait for a long-press started */
   private long longClickTouchDownTime = 0;

    /**
     * The defStyle argument is not passed on; all three constructors run the same init().
     */
    public PocketMenu(Context context) {
       super(context);
       init(context);
    }

    public PocketMenu(Context context, AttributeSet attrs) {
       super(context,attrs);
       init(context);
    }

    public PocketMenu(Context context, AttributeSet attrs, int defStyle) {
       super(context,attrs);
       init(context);
    }

    /**
     * Any exception is logged and swallowed, so the paints, vibrator and listener list may be left
     * unset.
     */
    public void init(Context context) {
       try {
          listeners = new ArrayList<PocketMenuListener>();
          setWillNotDraw(false);
          setButtonSizePercentage(DEFAULT_BUTTON_SIZE_PERCENTAGE);
          // Without alwaysVisible the menu starts hidden until the bottom item is touched.
          this.menuVisible = alwaysVisible;
          vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
          this.setOnTouchListener(this);

          hyphenPaint = new Paint();
          hyphenPaint.setColor(Color.parseColor("#333333"));
          hyphenPaint.setStrokeWidth(1f);
          hyphenPaint.setStyle(Paint.Style.STROKE);

          selectedButtonPaint = new Paint();
          selectedButtonPaint.setColor(Color.parseColor("#aaaaaa"));
          selectedButtonPaint.setStyle(Paint.Style.FILL);

          tutorialPaint = new Paint();
          tutorialPaint.setColor(Color.parseColor("#777777"));
          tutorialPaint.setTextSize(16f);
       } catch (Exception e) {
          Log.w(TAG, e + " in init()", e);
       }
    }

    /** @param buttonSizePercentage 1.0 means 100%-wide buttons and 0.5 means 50%, 0.0 means 0%-wide buttons. */
    public void setButtonSizePercentage(double buttonSizePercentage) {
       // Out-of-range values are clamped, e.g. 1.5 becomes 1.0. NaN is not caught and passes
       // through unchanged.
       this.buttonSizePercentage = ensureWithin(buttonSizePercentage,0,1.0);
       // Before the first layout getWidth() is 0, so buttonSize stays 0 until onLayout recomputes
       // it.
       buttonSize = (int) (getWidth()*this.buttonSizePercentage);
    }

    public PocketMenuButton addButton(String name, int drawableId) {
       PocketMenuButton button = new PocketMenuButton(getContext(), name, drawableId);
       items.add(button);
       layoutItems();
       return button;
    }

    public PocketMenuSlider addSlider(String name, int drawableId, boolean immediateCallback) {
       PocketMenuSlider slider =
             new PocketMenuSlider(getContext(), name, drawableId, immediateCallback);

       items.add(slider);
       layoutItems();
       return slider;
    }

    public void setTextToSpeech(TextToSpeech tts) {
       this.tts = tts;
    }

    public void addListener(PocketMenuListener listener) {
       this.listeners.add(listener);
    }

    public void removeListener(PocketMenuListener listener) {
       this.listeners.remove(listener);
    }

    public void setSpeakItemsOnSelection(boolean speakItems) {
       this.speakItemOnSelection = speakItems;
    }

    public boolean isSpeakItemsOnSelection() {
       return speakItemOnSelection;
    }

    public void setSpeakItemOnLongClick(boolean speakItems) {
       this.speakItemOnLongClick = speakItems;
    }

    public boolean isSpeakItemOnLongClick() {
       return speakItemOnLongClick;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
       this.alwaysVisible = alwaysVisible;
       // Visibility changes at once, not only on the next touch-up.
       this.menuVisible = alwaysVisible;
       this.invalidate();
    }

    public boolean isAlwayVisible() {
       return alwaysVisible;
    }

    public boolean isConsumeAllEvents() {
       return consumeAllEvents;
    }

    public void setConsumeAllEvents(boolean consumeAllEvents) {
       this.consumeAllEvents = consumeAllEvents;
    }

    public void setStopSpeechOnTouchUp(boolean stopSpeechOnTouchUp) {
       this.stopSpeechOnTouchUp = stopSpeechOnTouchUp;
    }

    public boolean isStopSpeechOnTouchUp() {
       return stopSpeechOnTouchUp;
    }

    /** Changes the side of the screen on which the buttons are shown. */
    public void setRightHanded(boolean rightHanded) {
       this.rightHanded = rightHanded;
       if (!rightHanded) {
          Log.w(TAG, "left hand version does not yet work!");
       }
    }

    public void setTutorialVisible(boolean tutorialVisible) {
       this.tutorialVisible = tutorialVisible;
       if (textView != null) {
          int visibility = tutorialVisible ? TextView.VISIBLE : TextView.INVISIBLE;
          textView.setVisibility(visibility);
          this.invalidate();
       }
    }

    public void setTutorialText(String tutorialText) {
       if (textView != null) {
          textView.setText(tutorialText);
          textView.invalidate();
       }

       // The text is spoken even without a TextView; nothing is said if no TextToSpeech is set.
       speak(tutorialText);
       this.invalidate();
    }

    public void setTutorialTextView(TextView textView) {
       if (textView != null) {
          this.textView = textView;
          this.textView.setText("Text for the PocketMenu tutorial");
          // Applies the visibility stored earlier by setTutorialVisible, which only keeps the flag
          // while no TextView is set.
          setTutorialVisible(this.tutorialVisible);
       } else {
          Log.w(TAG, "Tutorial TextView is NULL");
       }
    }

    private void notifyOnButtonPressed(PocketMenuButton button) {
       Log.i(TAG, button.getName() + " button 'pressed'");
       for (PocketMenuListener listener :  listeners) {
          listener.onInteractedWithItem(button);
       }
    }

    private void notifyOnSliderChanging(PocketMenuSlider slider, double value) {
       boolean categoryHasChanged = false;
       for (PocketMenuListener listener :  listeners) {
          // Every listener is called, and any one reporting a category change counts.
          categoryHasChanged = listener.onSliderChanging(slider, value) ||
                categoryHasChanged;
       }
       if (categoryHasChanged) {
          // A category change restarts the long-press wait, so holding still now describes the new
          // category.
          this.longClickFired = false;
          this.longClickTouchDownTime = System.currentTimeMillis();
          vib.vibrate(SLIDER_CATEGORY_MS);
       }
    }

    private void notifyOnSliderChanged(PocketMenuSlider slider, double value) {
       for (PocketMenuListener listener :  listeners) {
          listener.onSliderChanged(slider, value);
       }
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
       if (changed) {
          Log.i(TAG, "onLayout( " +changed+", " +left+", " +top+", " +right+", " +bottom+")");
          // buttonSize is only recomputed when the layout changes.
          this.buttonSize = (int) (getWidth()*buttonSizePercentage);

          int height = bottom - top;
          // In case the buttons are too large to fit into the menu vertically,
          //  then reduce the button size
          if (items.size() > 0) {
             // Integer division, e.g. height 500 with 3 items gives 166 px per item.
             double maxButtonSize = height / items.size();
             if (buttonSize > maxButtonSize) {
                double newPerc = maxButtonSize / getWidth();
                // Expressed as a fraction of the width, so setButtonSizePercentage recomputes the
                // same pixel size.
                setButtonSizePercentage(newPerc);
             }
          }

          layoutItems();
       }
    }

    private void layoutItems() {
       // Item 0 sits at the bottom and each later item is one buttonSize higher. With height 800,
       // buttonSize 100 and margin 5, item 0 spans y 705..795 and item 1 spans y 605..695.
       int y_bottom = getHeight();
       int x_left ;
       if (rightHanded) {
          x_left = 0;
       } else {
          x_left = getWidth() - buttonSize;
       }

       for (int i=0; i<items.size(); i++) {
          PocketMenuItem item = items.get(i);
          Rect bounds = new Rect(
                x_left + buttonMargin,
                y_bottom - buttonSize*i - buttonSize + buttonMargin,
                x_left + buttonSize - buttonMargin,
                y_bottom - buttonSize*i - buttonMargin);

          item.setBounds(bounds);
       }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
       if (menuVisible) {
          for (PocketMenuItem item : items) {
             Drawable icon = item.getIcon();
             Rect bounds = icon.getBounds();
             // The highlight is drawn before the icon so the icon stays on top of it.
             if (selectedItem == item) {
                canvas.drawRect(bounds, selectedButtonPaint);
             }
             icon.draw(canvas);
             // The separator runs along the top edge, inset by hyphenMargin on both sides.
             canvas.drawLine(bounds.left + hyphenMargin, bounds.top,
                   bounds.right - hyphenMargin, bounds.top, hyphenPaint);
          }
       }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
       int action = motionEvent.getAction();
       int x = (int) motionEvent.getX();
       int y = (int) motionEvent.getY();

       // Measured from the previous event's point, so this must run before lastTouchPoint is
       // updated below.
       int travelledDistance = (int) travelledDistance(x, y);
       // Runs before a new selection in this event, so it checks the item selected by an earlier
       // event.
       boolean longClick = waitForLongClick(travelledDistance);
       PocketMenuItem touchedItem = getTouchedItem(x,y);

       Log.v(TAG, action + ", \t" + x +"/"+ y
               + ", \t" + touchedItem
               + ", \t" + selectedItem);
       
       if (touchedItem != null) {
          // A null lastTouchedItem means the previous event hit no item, so coming back onto the
          // same item selects and announces it again.
          boolean differentItemSelected =
                selectedItem == null || lastTouchedItem==null || selectedItem!=touchedItem;
          // While the menu is hidden, only the bottom item (index 0) can be selected, and
          // selecting it reveals the menu.
          boolean menuVisibleOrLoweredFirstSetting = menuVisible || touchedItem==items.get(0);
          // While a slider is being dragged, passing over other items does not select them.
          if ( differentItemSelected && menuVisibleOrLoweredFirstSetting && selectedSlider==null) {
             this.menuVisible = true;
             this.invalidate();

             onItemSelected(touchedItem);
          }
       }
       if (selectedItem != null && selectedSlider==null) {
          if (longClick && speakItemOnLongClick) {
             speakDetailedDescription(selectedItem);
          }

          // Swiping far enough away from the item interacts with it
          Point p = selectedItem.getCenter();
          int xDistance = Math.abs(p.x -x);
          // Moving horizontally more than one button width from the item's centre counts as the
          // swipe.
          if (xDistance > buttonSize) {
             onInteractWithItem(selectedItem);
          }
       }

       // Also reached in the same event in which onInteractWithItem has just picked up a slider.
       if (selectedSlider!=null) {
          if (longClick && speakItemOnLongClick) {
             speakDetailedDescription(selectedSlider);
          }

          //IF a slider is selected, move it to the x-position of the user's finger
          double value = getSliderValue(x);
          selectedSlider.setValue(value);
          
          if (travelledDistance>0) {
             // Longer moves give longer pulses. A 10 px move vibrates for 4 ms, and the +1 keeps
             // moves of 1 or 2 px at 1 ms rather than 0.
             vib.vibrate(travelledDistance/3 + 1);
             notifyOnSliderChanging(selectedSlider, selectedSlider.getValue());
          }
       }

       this.lastTouchedItem = touchedItem;
       this.lastTouchPoint.x = x;
       this.lastTouchPoint.y = y;

       if (action == MotionEvent.ACTION_UP) {
          if (selectedSlider != null) {
             vib.vibrate(RELEASE_SLIDER_MS);
             notifyOnSliderChanged(selectedSlider, selectedSlider.getValue());
          }

          // Touch-up ends all selection state, so each gesture starts fresh.
          this.lastTouchedItem = null;
          this.selectedItem = null;
          this.selectedSlider = null;

          this.menuVisible = alwaysVisible;
          this.invalidate();

          if (stopSpeechOnTouchUp && tts != null) {
             tts.stop();
          }
       }

       // Returning false lets the event reach views below this one.
       return consumeAllEvents || menuVisible;
    }

    private void onItemSelected(PocketMenuItem item) {
       // If a touched item has been selected first make it  _selectedItem_
       this.selectedItem = item;

       Log.i(TAG, "selected item " +selectedItem);
       // A new selection restarts the long-press wait and allows one more long-press.
       this.longClickTouchDownTime = System.currentTimeMillis();
       this.longClickFired = false;
       vib.vibrate(SELECT_BUTTON_MS);

       if (speakItemOnSelection) {
          speak(item.getName());
       }

       for (PocketMenuListener listener : listeners) {
          listener.onItemSelected(item);
       }
    }

    private void onInteractWithItem(PocketMenuItem item) {
       vib.vibrate(PRESS_BUTTON_MS);

       Log.i(TAG, "interacting with " +item);
       if (item instanceof PocketMenuButton) {
          // Clearing the selection makes the button fire only once per selection; the finger must
          // reselect it to press again.
          selectedItem = null; // the user wants to stop with the button
          notifyOnButtonPressed((PocketMenuButton) item);
       } else if (item instanceof PocketMenuSlider) {
          selectedSlider = (PocketMenuSlider) item;
       }
    }

    private double getSliderValue(int x) {
       double sliderPosition = Math.abs((rightHanded ? 0 : getWidth()) - x);
       // The distance from the left edge as a fraction of the width, clamped to 0..1. Width 400
       // and x 100 give 0.25.
       return ensureWithin(sliderPosition/getWidth(), 0.0, 1.0);
    }

    private boolean waitForLongClick(int travelledDistance) {
       boolean result = false;
       if (selectedItem != null && !longClickFired) {
          // Moving more than NOT_MOVING_MARGIN px between events restarts the one-second wait.
          if (travelledDistance > NOT_MOVING_MARGIN) {
             longClickTouchDownTime = System.currentTimeMillis();
          }
          // Only checked when a touch event arrives, so it fires on the first event after 1000 ms
          // of holding still. It fires at most once until longClickFired is reset.
          if (System.currentTimeMillis() - longClickTouchDownTime > 1000) {
             this.longClickFired = true;
             this.longClickTouchDownTime = System.currentTimeMillis();
             result = true;
          }
       }
       return result;
    }

    private double travelledDistance(int x, int y) {
       int dx = lastTouchPoint.x - x;
       int dy = lastTouchPoint.y - y;
       return Math.sqrt(dx*dx + dy*dy);
    }

    /** @param x and @param y is the position of the user's finger on the touchscreen. */
    private PocketMenuItem getTouchedItem(int x, int y) {
       // Returns the first match in list order, so overlapping items resolve to the lower one.
       for (PocketMenuItem item : items) {
          if (item.contains(x, y)) {
             return item;
          }
       }
       return null;
    }

    private void speakDetailedDescription(PocketMenuItem item) {
       String s = item.getDetailedDescription();
       if (listeners.size() > 0) {
          // For sliders each listener's answer overwrites the previous one, so the last listener's
          // description is spoken.
          if (item instanceof PocketMenuSlider) {
             for (PocketMenuListener listener : listeners) {
                PocketMenuSlider slider = (PocketMenuSlider) item;
                s = listener.getSliderStateDescription(slider, slider.getValue());
             }
          }
       }
       speak(s);
    }

    private void speak(String s) {
       if (tts != null) {
          // QUEUE_FLUSH cuts off any speech still in progress.
          tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
       }
    }

    static double ensureWithin(double value, double min, double max) {
       // NaN fails both comparisons and is returned unchanged.
       return value>max ? max : value<min ? min : value;
    }

    static String toString(double percent) {
       // Truncates rather than rounds: 0.999 gives "99%".
       int procent = (int)(percent*100);
       return String.valueOf(procent)+"%";
    }
}
