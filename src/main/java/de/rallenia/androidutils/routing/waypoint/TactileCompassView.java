/*
 * Draws a compass from four caller-supplied drawables: a fixed background chosen by the vibration
 * flag, and a needle rotated by the bearing module's relative direction, highlighted when the
 * heading module uses the pointing direction. setDrawables and setBearingModule must both be
 * called before drawing. Without drawables, onDraw logs a warning and draws nothing; once they are
 * set, the bearing module is dereferenced on every draw. onLayout precomputes the background and
 * needle rectangles and the rotation pivot that onDraw reuses.
 */
package de.rallenia.androidutils.routing.waypoint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.rallenia.androidutils.hcimodules.bearing.BearingModule;
import de.rallenia.androidutils.hcimodules.bearing.BearingModuleListener;

/**
 * Very simple View that draws a virtual Compass. Differentiates between user
 * heading and pointing direction.
 */
public class TactileCompassView extends View implements BearingModuleListener {

	protected static final String TAG = "TactileCompassView";
	private BearingModule bearingModule;
	private Paint textPaint;
	private Rect bounds;
	private Rect compassNeedleBounds;
	private Rect compassBackgroundBounds;
	private Point compassNeedlePivotPoint;
	private Resources resources;

	private Drawable compassBackgroundVibEnabledIcon, compassBackgroundVibDisabledIcon, compassNeedleIcon, compassNeedleHighlightedIcon;
	private boolean vibrationEnabled;

	public TactileCompassView(Context context) {
		super(context);
		init(context);
	}

	public TactileCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TactileCompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		bounds = new Rect();
		compassNeedleBounds = new Rect();
		compassBackgroundBounds = new Rect();
		compassNeedlePivotPoint = new Point();

		int textColor = Color.parseColor("#222222");
		int fontSize = 20;

		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontSize);

		// Kept because setDrawables resolves resource ids later, after construction.
		resources = context.getResources();
	}

	public void setDrawables(int compassBackgroundVibEnabled, int compassBackgroundVibDisabled, int compassNeedle, int compassNeedleHighlighted) {
		compassBackgroundVibEnabledIcon = resources.getDrawable(compassBackgroundVibEnabled);
		compassBackgroundVibDisabledIcon = resources.getDrawable(compassBackgroundVibDisabled);
		compassNeedleIcon = resources.getDrawable(compassNeedle);
		compassNeedleHighlightedIcon = resources.getDrawable(compassNeedleHighlighted);
	}
	
	public void setVibrationEnabled(boolean vibrationEnabled) {
		this.vibrationEnabled = vibrationEnabled;
	}
	
	public void setBearingModule(BearingModule bearingModule) {
		this.bearingModule = bearingModule;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			bounds.set(left, top, right, bottom);
			
			int width = right - left;
			int height = bottom - top;
			// Unlike bounds, which holds parent-relative coordinates, these rectangles start at
			// 0,0 because the canvas in onDraw uses view-local coordinates.
			compassBackgroundBounds.set(0, 0, width, height);
			// The needle is a tenth of the width wide and inset 20 pixels top and bottom: for 200
			// by 300 it spans x 90 to 110 and y 20 to 280, pivoting at 100,150.
			compassNeedleBounds.set(width / 2 - width / 20, 20, width / 2 + width / 20, height - 20);
			compassNeedlePivotPoint.set(width / 2, height / 2);

			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (compassBackgroundVibDisabledIcon == null || compassBackgroundVibEnabledIcon == null || compassNeedleIcon == null || compassNeedleHighlightedIcon == null) {
			Log.w(TAG, "drawable not set in TactileCompassView");
			return;
		}
		
		boolean hasDestination = bearingModule.hasDestination();
		// With no destination nothing is drawn at all, not even the background.
		if (!hasDestination) {
			return;
		}

		if (vibrationEnabled) {
			compassBackgroundVibEnabledIcon.setBounds(compassBackgroundBounds);
			compassBackgroundVibEnabledIcon.draw(canvas);
		} else {
			compassBackgroundVibDisabledIcon.setBounds(compassBackgroundBounds);
			compassBackgroundVibDisabledIcon.draw(canvas);
		}

		// Canvas.rotate turns clockwise in degrees about the pivot; the background is drawn before
		// this, so only the needle turns.
		canvas.rotate(bearingModule.getRelativeDirection(), compassNeedlePivotPoint.x, compassNeedlePivotPoint.y);
		
		if (bearingModule.getHeadingModule().isUsingPointingDirection()) {
			compassNeedleHighlightedIcon.setBounds(compassNeedleBounds);
			compassNeedleHighlightedIcon.draw(canvas);
		} else {
			compassNeedleIcon.setBounds(compassNeedleBounds);
			compassNeedleIcon.draw(canvas);
		}
	}

	private void drawDistanceInfo(Canvas canvas, String distanceString) {
		float textWidth = textPaint.measureText(distanceString);
		// Centres the text horizontally: for a width of 200 and text 60 wide, x is 100 - 30 = 70,
		// with the baseline at the bottom edge.
		float x = getWidth() / 2 - textWidth / 2;
		float y = getHeight();
		canvas.drawText(distanceString, x, y, textPaint);
	}

	@Override
	public void onStartScanningMode() {
	}
}
