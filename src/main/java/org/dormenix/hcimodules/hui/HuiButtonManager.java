/*
 * Turns a container view into a touch-exploration surface over a set of buttons. The container's
 * touch listener maps each finger position to the first button whose stored rectangle contains it.
 * Landing on or moving onto a button vibrates and speaks it, and lifting the finger over a button
 * selects it. Events are posted as messages to an inner Handler, which forwards them to the
 * registered listener. After a release, touches are ignored until the spoken confirmation
 * completes; with double tap enabled, they instead feed a gesture detector whose double tap
 * confirms and whose scroll cancels. onStart or onResume must run before the touch listener is
 * installed.
 */
package org.dormenix.hcimodules.hui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dormenix.hcimodules.HCIModule;

public class HuiButtonManager extends HCIModule {

	private static final String TAG = "HuiButtonManager";

	private static final String SELECTED = "selected";
	private static final String NO_DESCRIPTION = "no description";
	private static final String UTTERANCE_ID = "completed";
	private static final String DOUBLE_TAP_DESCRIPTION = "Double tap to confirm";
	
	private static final boolean DEBUG = false;
	private static final int NO_REPEAT = -1;
	
	// Handler messages
	private static final int ON_HUI_BUTTON_SELECTED = 1;
	private static final int ON_HUI_BUTTON_CHANGED = 2;
	private static final int ON_ANIMATION_END = 3;
	private static final int ON_ANIMATION_START = 4;
	
	private static final int ON_UTTERANCE_COMPLETED = 5;
	private static final int ON_HUI_BUTTON_RELEASED = 6;
	private static final int ON_HUI_BUTTON_CANCELED = 7;
	private static final int ON_DOUBLE_TAP = 8;
	
	/**
	 * Android vibration pattern of alternating off/on durations in milliseconds: wait 0, buzz 1,
	 * pause 40, buzz 61; NO_REPEAT (-1) plays it once.
	 */
	private static final long[] BUTTON_VIBRATION = {0,1,40,61};
	
    /**
     * Order matters: lookups return the first entry whose rectangle contains the point, so with
     * overlapping rectangles the earlier-added button wins.
     */
    private List<HuiEntry> list = new ArrayList<HuiEntry>();
    
    /**
     * True only when the last updateHuiValues pass obtained a visible rectangle for every button;
     * while false, getCurrentButton retries the update instead of hit-testing.
     */
    private boolean huiButtonsUpdated = false;
    private String emptyButtonText = NO_DESCRIPTION;
    private String onSelectedText = SELECTED;
    private String onDoubleTapText = DOUBLE_TAP_DESCRIPTION;
    private boolean gestureInitialized;
    

    private OnHuiEventListener mOnHuiEventListener;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * listener callbacks run there even when the trigger (such as TTS completion) arrives on
     * another thread.
     */
    private HuiEventHandler mHuiEventHandler = new HuiEventHandler();
    private Button mPrevButton;
	private Button mCurrentButton;
	private boolean isBeingTouched = false;
	/**
	 * Once true, the touch listener stops mapping touches to buttons and only feeds the gesture
	 * detector; it is reset on plain selection, on cancel and in onResume.
	 */
	private boolean isReleased = false;
	
    private Animation mAnimation;
	
	private boolean viewInitialized = false;
	private boolean doubleTapGestureEnabled = false;
	private View globalView;
	/**
	 * Filled by the container's getGlobalVisibleRect; globalOffset is the container's screen
	 * origin, subtracted from every button rectangle so they match MotionEvent getX/getY, which
	 * are container-local.
	 */
	private Rect globalRect = new Rect();
	private Point globalOffset = new Point();
	private Vibrator mVibrator;
	
	private TextToSpeech tts;
	private HashMap<String, String> speechParams = new HashMap<String, String>();
	private GestureDetector mGestureDetector;
	

	public HuiButtonManager(Context context, View container, TextToSpeech tts, Button ...buttons) {
		this (context, container, tts);
        if(buttons != null) {
            for (Button button : buttons) {
            	addButtonToHui(button);
            }
        }
	}
	
	public HuiButtonManager(Context context, View container, TextToSpeech tts) {
		super(context);
		
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		addContainerViewToHUI(container);
		this.tts = tts;
		speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
	}
	
	@Override
	public void onStart() {
		if (!viewInitialized)
			initContainerView();
	}

	@Override
	public void onPause() {}
	
	@Override
	public void onResume() {
		if (!viewInitialized)
			initContainerView();
		
		// A resume returns to exploration mode and drops any detector still waiting for a double
		// tap.
		isReleased = false;
		isBeingTouched = true;
		disableGestureDetection();
	}
	
	@Override
	public void onStop() {}
	
	@Override
	public void onDestroy() {
		mVibrator.cancel();
		mVibrator = null;
		tts = null;
	}
	 
	public void addButtonToHui(Button button) {
		if (button == null)
			throw new NullPointerException("button is null");
		
		button.setClickable(false);
		// The entry starts with an empty Rect; if layout has not happened yet the update fails,
		// and huiButtonsUpdated stays false so later lookups retry.
		list.add(new HuiEntry(button, new Rect()));
		huiButtonsUpdated = updateHuiValues();
	}
	
	public boolean removeButtonFromHui(Button button) {
		boolean ans = false;
		boolean found = false;
		
		Iterator<HuiButtonManager.HuiEntry>itr = list.iterator();
		while (itr.hasNext() && !found) {
			HuiEntry entry = itr.next();
			// Matches by view id, so the first entry sharing the id is removed; setting found ends
			// the loop before next() runs again, which would throw ConcurrentModificationException
			// after list.remove.
			if (entry.button.getId() == button.getId()) {
				ans = list.remove(entry);
				found = true;
				
				huiButtonsUpdated = updateHuiValues();
			}
		}

		return ans;
	}
	
	private void addContainerViewToHUI(View view) {
		if (view == null)
			throw new NullPointerException("view is null");
		
		globalView = view;

		// If any side is 1 px or less, all four sides become 2 px so the container keeps a
		// touchable border around its buttons.
		if (!isGlobalViewPaddingValid())
			globalView.setPadding(2, 2, 2, 2);
	}
	
	/**
	 * Checks if the <code>globalView</code> has a padding of more than one pixel on every side.
	 *
	 * @return true if all of the <code>globalView</code> padding properties are greater than one,
	 *   so that it will be possible for the user to touch the edges of the global
	 *   view area.
	 */
	private boolean isGlobalViewPaddingValid() {
		boolean ans = false;
		if (globalView == null) {
			return ans;
		}
		
		if ((globalView.getPaddingBottom() > 1) &&
			(globalView.getPaddingLeft() > 1) &&
			(globalView.getPaddingRight() > 1) &&
			(globalView.getPaddingTop() > 1))
			ans = true;
		
		return ans;
	}
	
	
	/**
	 * Updates the rectangles of the buttons in the HUI relative to the container view
	 * @return  <code>true</code> when all buttons updated successfully
	 */
	private boolean updateHuiValues() {
		boolean ans = true;
		
		Iterator<HuiEntry>itr = list.iterator();
		// The container offset must be refreshed before the entries, because each updateRect
		// subtracts it.
		globalView.getGlobalVisibleRect(globalRect, globalOffset);
		while (itr.hasNext()) {
			HuiEntry be = itr.next();
			// Short-circuiting means that once one entry fails, later entries are not refreshed in
			// this pass; for example, if the second of three buttons is hidden, the third keeps
			// its old rectangle.
			if (!ans || !be.updateRect())
				ans = false;
			else
				ans = true;
		}
		
		return ans;
	}
	
	private void initContainerView() {
		globalView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ans = true;
				
				if(!isReleased) {
					// Handle clicks
					// Get x,y position
					int x = (int)event.getX();
					int y = (int)event.getY();
				
					switch (event.getAction()) {
						// A new touch has no previous button, so the change is reported as null to
						// the touched button.
						case MotionEvent.ACTION_DOWN:
							isBeingTouched = true;
							
							mCurrentButton = getCurrentButton(x, y);
							if (mCurrentButton != null) {
								vibrate();
								talk(mCurrentButton);
								
								onHuiButtonChanged(null, mCurrentButton);
							}
							break;
						// Lifting over a button selects it; lifting outside every button only
						// stops speech, with no event.
						case MotionEvent.ACTION_UP:
							isBeingTouched = false;
							
							// The button under the released point is the selected one
							mPrevButton = mCurrentButton;
							mCurrentButton = getCurrentButton(x, y);
							if (mCurrentButton != null) {
								if (!isReleased) {
									isReleased = true;
									vibrate();
									onHuiButtonReleased(mCurrentButton);
									talkOnSelectedButton(mCurrentButton);
									
									// An animation takes precedence; in that case the gesture
									// detector is started from onAnimationEnd instead.
									if (mAnimation != null)
										animateSelectedItem(mCurrentButton);
									else if(doubleTapGestureEnabled)
										detectGesture(mCurrentButton);
														
								}
							} else {
								stopTalking();
							}
							break;
						case MotionEvent.ACTION_MOVE:				
							// Get current button from touched point
							// and announce it if the focus moved to another button
							mPrevButton = mCurrentButton;
							mCurrentButton = getCurrentButton(x, y);

							// Three cases: still outside every button, which does nothing; leaving
							// a button, reported as a change to null with speech stopped; entering
							// or switching buttons, which vibrates, speaks and reports it.
							if(mCurrentButton == null && mPrevButton == null) {
								break;
							} else if (mCurrentButton == null) {
								onHuiButtonChanged(mPrevButton, mCurrentButton);
								stopTalking();
								
								break;
							} else if (isBeingTouched) {
								if (mCurrentButton != mPrevButton) {
									vibrate();
									
									talk(mCurrentButton);
									onHuiButtonChanged(mPrevButton, mCurrentButton);
								}
								
								break;
							}
							break;
						default:
							// Other actions, such as ACTION_CANCEL, are left unhandled and not
							// consumed.
							ans = false;
							break;
					}	
				} else {
					// While released without a detector, ans stays true, so touches are consumed
					// and ignored.
					if(gestureInitialized)
						ans = mGestureDetector.onTouchEvent(event);
				}
				
				return ans;
			}
		});
		
		viewInitialized = true;
	}


	
    /**
     * <p>
     * Register an interface to be called back when events occur on the HUI
     * </p>
     * 
     * @param listener the listener to be registered
     */
	public void setOnHuiEventListener(OnHuiEventListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("listener is null");
		
		mOnHuiEventListener = listener;
	}
	
	public void unregisterListener() {
		mOnHuiEventListener = null;
	}
    
	/**
     * <p>
     * Associate an animation with the selected HUI Button.
     * </p>
     * 
     * @param animation the animation to be attached on the selected button
     */
	public void setButtonAnimation(Animation animation) {
		if (animation == null)
			throw new IllegalArgumentException("animation is null");
		
		mAnimation = animation;
	}
	
	public boolean hasAnimation() {
		return (mAnimation != null);
	}
	
	private void animateSelectedItem(final Button button) {
		if (mAnimation != null) {
			button.startAnimation(mAnimation);
			
			// The same Animation object is shared, so each selection replaces its listener with
			// one bound to the newly selected button.
			mAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onHuiButtonAnimationStart(button);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					onHuiButtonAnimationEnd(button);
					if (doubleTapGestureEnabled)
						detectGesture(button);
				}
			});
		}
	}

    /**
     * When rectangles are stale, this call only refreshes them and returns null, so the touch that
     * triggers the refresh finds no button.
     */
    private synchronized Button getCurrentButton(int x, int y) {
    	Button button = null;
    	
    	// Iterate the List and compare the x,y 
    	// values with the created rectangles
    	if (!list.isEmpty()) {
    		if(!huiButtonsUpdated)
    			huiButtonsUpdated = updateHuiValues();
    		else {
    			button = null;
    			boolean found = false;
    			
	    		Iterator<HuiEntry>itr = list.iterator();
	    		while (itr.hasNext() && !found) {
		            HuiEntry entry = itr.next();
		            if (entry.getRect().contains(x, y)) {
		            	found = true;
		            	button = entry.button;
		            }
		        }
    		}
    	}
        
        return button;
    }
    
	private void vibrate() {
		// Cancelling first restarts the pattern on each focus change instead of letting patterns
		// overlap.
		mVibrator.cancel();
		mVibrator.vibrate(BUTTON_VIBRATION, NO_REPEAT);
	}

	public void setTTS(TextToSpeech tts) {
		if (tts == null)
			throw new IllegalArgumentException("tts is null");
		
		this.tts = tts;
		speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
	}
	
	public boolean setNoAvailableTextDescription(String s) {
		boolean ans = true;
		
		// Null or empty input keeps the previous text and returns false; setOnSelectedText and
		// setOnDoubleTapDescription follow the same rule.
		if (s != null && s.length() >= 1)
			emptyButtonText = s;
		else
			ans = false;
		
		return ans;
	}
	
	public boolean setOnSelectedText(String s) {
		boolean ans = true;
		
		if (s != null && s.length() >= 1)
			onSelectedText = s;
		else
			ans = false;
		
		return ans;
	}
	
	private void talk(Button button) {
		String text = button.getText().toString();
		// Spoken text falls back from the button text to its content description, then to
		// emptyButtonText; for example, an icon button with empty text and description "Play"
		// speaks "Play".
		if (text.length() < 1) {
			if (button.getContentDescription() != null)
				text = button.getContentDescription().toString();
			else
				text = emptyButtonText;
		}
		
		if (tts != null)
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	private void talkOnSelectedButton(final Button button) {
		if (tts != null) {
			// Replaced on each selection and bound to the newly selected button. Without double
			// tap, completion of the confirmation phrase reports the selection and re-enables
			// touches; with double tap, selection waits for the gesture.
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					if (utteranceId.equals(UTTERANCE_ID)) {
						onHuiSelectedUtteranceCompleted(button);
						
						if (!doubleTapGestureEnabled) {
							isReleased = false;
							onHuiButtonSelected(button);
						}
					}
				}
			});
			
			if (tts.isSpeaking()) {
				// Only this phrase carries UTTERANCE_ID, so completion reacts to it and not to the
				// name.
				tts.speak(getOnSelectedButtonText(), TextToSpeech.QUEUE_ADD, speechParams);
			} else {
				// With nothing speaking, the name is spoken first and the confirmation phrase is
				// queued behind it.
				talk(button);
				tts.speak(getOnSelectedButtonText(), TextToSpeech.QUEUE_ADD, speechParams);
			}
		} else {
			// Without TTS there is no completion callback, so the selection is reported at once.
			isReleased = false;
			onHuiButtonSelected(button);
		}
	}
	
	private String getOnSelectedButtonText() {
		return ((!doubleTapGestureEnabled) ? onSelectedText : onDoubleTapText);
	}
	
	private void stopTalking() {
		if (tts != null && tts.isSpeaking())
			tts.stop();
	}
	
	private void onHuiButtonChanged(Button prevButton, Button currentButton) {
		Message msg = Message.obtain();
		msg.what = ON_HUI_BUTTON_CHANGED;
		// Packed as {previous, current}; the handler unpacks it in that order, and either slot may
		// be null.
		msg.obj = new Button[] {prevButton, currentButton};
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onHuiButtonSelected(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_HUI_BUTTON_SELECTED;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onHuiButtonAnimationStart(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_ANIMATION_START;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onHuiButtonAnimationEnd(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_ANIMATION_END;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onHuiSelectedUtteranceCompleted(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_UTTERANCE_COMPLETED;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onDoubleTapSelected(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_DOUBLE_TAP;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onScrollSelected(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_HUI_BUTTON_CANCELED;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}
	
	private void onHuiButtonReleased(Button button) {
		Message msg = Message.obtain();
		msg.what = ON_HUI_BUTTON_RELEASED;
		msg.obj = button;
		
		if(mHuiEventHandler != null)
			mHuiEventHandler.sendMessage(msg);
	}

	public void setDoubleTapGestureEnabled(boolean doubleTapGestureEnabled) {
		this.doubleTapGestureEnabled = doubleTapGestureEnabled;
	}
	
	public boolean isDoubleTapGestureEnabled() {
		return doubleTapGestureEnabled;
	}

	public boolean setOnDoubleTapDescription(String s) {
		boolean ans = true;
		
		if (s != null && s.length() >= 1)
			onDoubleTapText = s;
		else
			ans = false;
		
		return ans;
	}
	
	private void detectGesture(final Button button) {
		mGestureDetector = new GestureDetector(globalView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			// onDoubleTapEvent fires for the down, moves and up of the second tap, all sharing one
			// down time. Comparing against it reports one double tap per gesture; for example, a
			// down at time 500 fires, and the following up with down time 500 is skipped.
			long prevDownTime = Long.MIN_VALUE;
			long currentDownTime = Long.MIN_VALUE;
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown makes onTouch consume the down, so the view keeps
				// receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				currentDownTime = e.getDownTime();
				if (currentDownTime != prevDownTime) {
					onDoubleTapSelected(button);
					prevDownTime = currentDownTime;
				}
					
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A scroll counts as cancelling the pending selection; the handler then restores
				// exploration mode.
				onScrollSelected(button);
				return true;
			}
		});

		// Disabling long press keeps a held finger from being consumed as a long press.
		mGestureDetector.setIsLongpressEnabled(false);
		gestureInitialized = true;
	}
	
	private void disableGestureDetection() {
		mGestureDetector = null;
		gestureInitialized = false;
	}
	
	private class HuiEventHandler extends Handler {
		
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_HUI_BUTTON_SELECTED:
                	if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		mOnHuiEventListener.onHuiButtonSelected(button);
               		}
                	
                	break;
                case ON_HUI_BUTTON_CHANGED:
                	if (mOnHuiEventListener != null) {
                		Button[] b = (Button[])msg.obj;
                		mOnHuiEventListener.onHuiButtonChanged(b[0], b[1]);	
                	}
                    
                	break;
        		case ON_ANIMATION_END:
        			if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		mOnHuiEventListener.onHuiButtonAnimationEnd(button);
               		}
        			
        			break;
        		case ON_ANIMATION_START:
        			if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		mOnHuiEventListener.onHuiButtonAnimationStart(button);
               		}
        			
        			break;
        		case ON_UTTERANCE_COMPLETED:
        			if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		mOnHuiEventListener.onHuiSelectedUtteranceCompleted(button);
               		}
        			
        			break;
        		case ON_HUI_BUTTON_RELEASED:
        			if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		mOnHuiEventListener.onHuiButtonReleased(button);
               		}
        			
        			break;
        		case ON_HUI_BUTTON_CANCELED:
        			if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		mOnHuiEventListener.onHuiButtonCanceled(button);
               		}
        			
        			// The finger is down during a scroll, so touching resumes at once with
        			// exploration re-enabled and the detector dropped.
        			isReleased = false;
        			isBeingTouched = true;
        			disableGestureDetection();
        			
        			break;
        		case ON_DOUBLE_TAP:
        			if (mOnHuiEventListener != null) {
                		Button button = (Button)msg.obj;
                		// A confirming double tap reaches the listener as an ordinary selection.
                		mOnHuiEventListener.onHuiButtonSelected(button);
               		}
        			
        			break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
	}
	
	/**
	 * Pairs a button with its rectangle in container coordinates; updated records whether the last
	 * measurement found the button visible.
	 */
	private class HuiEntry {
		private Button button;
		private Rect rect;
		private boolean updated;
		
		private HuiEntry(Button button, Rect rect) {
			this.button = button;
			this.rect = rect;
			updated = false;
		}
		
		private Rect getRect() {
			// Measured lazily on first use, and retried on each call until a measurement succeeds.
			if (!updated)
				updateRect();
			
			return rect;
		}
		
		private synchronized boolean updateRect() {
			// getGlobalVisibleRect returns false when no part of the button is visible on screen,
			// which leaves updated false.
			updated = button.getGlobalVisibleRect(rect);
			// For example, with the container at screen (0,200), a button at (10,250)-(110,300)
			// becomes (10,50)-(110,100), matching the touch coordinates.
			rect.offset(-globalOffset.x, -globalOffset.y);
			
			return updated;
		}
	}
}
