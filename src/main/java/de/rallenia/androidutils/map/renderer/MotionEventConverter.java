/*
 * Classifies a touch stream in onTouch, keeping state between events. It remembers the down
 * position and time, the last single-finger position, the last two-finger positions, and whether
 * the gesture has moved or has had two fingers.
 */
package de.rallenia.androidutils.map.renderer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a view into clicks, long clicks, one-finger moves and two-finger zoom
 * rotations, in view coordinates. onTouchFinished follows when the last finger is lifted.
 */
public abstract class MotionEventConverter implements View.OnTouchListener {

	/**
	 * How many pixels a single finger may drift before a touch counts as a move rather than a
	 * click.
	 */
	private static final int SLOP = 10;

	private int downX, downY, lastX, lastY;
	private int lastX1, lastY1, lastX2, lastY2;
	private boolean twoFingers = false;
	private boolean moved = false;
	private long downTime;

	public abstract void onClick(int x, int y);

	public abstract void onLongClick(int x, int y);

	public abstract void onMove(int oldx, int oldy, int x, int y);

	public abstract void onZoomRotate(int oldx1, int oldy1, int oldx2, int oldy2, int x1,
			int y1, int x2, int y2);

	public abstract void onTouchFinished();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			downTime = event.getEventTime();
			moved = false;
			// Each new gesture starts as a possible click.
			twoFingers = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			twoFingers = true;
			// A second finger rules out a click for the rest of the gesture. twoFingers also
			// blocks single-finger moves after a finger lifts, until the next down.
			moved = true;
			lastX1 = (int) event.getX(0);
			lastY1 = (int) event.getY(0);
			lastX2 = (int) event.getX(1);
			lastY2 = (int) event.getY(1);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only pointers 0 and 1 are followed; any further finger is ignored.
			if (event.getPointerCount() >= 2) {
				int x1 = (int) event.getX(0);
				int y1 = (int) event.getY(0);
				int x2 = (int) event.getX(1);
				int y2 = (int) event.getY(1);
				// the view divides by the old finger distance, so it must not be 0
				if (lastX1 != lastX2 || lastY1 != lastY2) {
					onZoomRotate(lastX1, lastY1, lastX2, lastY2, x1, y1, x2, y2);
				}
				lastX1 = x1;
				lastY1 = y1;
				lastX2 = x2;
				lastY2 = y2;
			} else if (!twoFingers) {
				// Once moved, every later event moves. For example, after a down at 100,100, an
				// event at 105,105 is within the slop and ignored, while 115,100 moves from
				// 100,100.
				if (moved || Math.abs(x - downX) > SLOP || Math.abs(y - downY) > SLOP) {
					moved = true;
					onMove(lastX, lastY, x, y);
					lastX = x;
					lastY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// A touch held in place for at least the system long-press timeout is a long
				// click, otherwise a click; this is decided only when the finger lifts.
				if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
					onLongClick(x, y);
				} else {
					onClick(x, y);
				}
			}
			onTouchFinished();
			break;
		case MotionEvent.ACTION_CANCEL:
			onTouchFinished();
			break;
		default:
			break;
		}
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}
}
