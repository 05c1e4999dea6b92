/*
 * Draws a semi-transparent panel for a TurningInstruction it is given, with the direction on the
 * top line and the distance on the bottom line. It reads the instruction's fields on every draw,
 * so changes made to that object elsewhere show at the next redraw. With no instruction set, both
 * lines show "-".
 */
package de.rallenia.androidutils.routing.turnbyturn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.rallenia.androidutils.Util;

public class TurningInstructionWidget extends View {

	private final static String TAG = "TurningInstructionWidget";
	private final static int BACKGROUND = Color.parseColor("#44444444");

	private TurningInstruction turningInstruction;
	private Paint paint;
	private Rect bounds;
	private int margin = 10;

	public TurningInstructionWidget(Context context) {
		super(context);
		Log.i(TAG, "TurningInstructionWidget(Context)");
		init(context);
	}

	public TurningInstructionWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "TurningInstructionWidget(Context, AttributeSet)");
		init(context);
	}

	private void init(Context context) {
		Log.i(TAG, "init(Context)");

		bounds = new Rect();

		int textColor = Color.parseColor("#555555");
		int fontSize = 20;

		paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(fontSize);
	}

	public void setTurningInstruction(TurningInstruction turningInstruction) {
		// No invalidate here, so the view shows the new object at its next draw pass.
		this.turningInstruction = turningInstruction;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			bounds.set(left, top, right, bottom);
			Log.e(TAG, "onLayout( .. ) -> " + bounds);
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);

		// Draw text
		drawDirectionInfo(canvas);
		drawDistanceInfo(canvas);
	}

	private void drawDirectionInfo(Canvas canvas) {
		String info = getDirectionInfo();
		float x = margin;
		// The baseline is text size plus margin, 20 + 10 = 30, so the first line's glyphs sit
		// below the top margin.
		float y = paint.getTextSize() + margin;
		canvas.drawText(info, x, y, paint);
	}

	private void drawDistanceInfo(Canvas canvas) {
		String info = getDistanceInfo();

		float x = margin;
		// The baseline sits text size plus margin above the bottom: for a height of 100 it is 100
		// - 20 - 10 = 70.
		float y = getHeight() - paint.getTextSize() - margin;
		canvas.drawText(info, x, y, paint);	
	}

	private String getDirectionInfo() {
		// String concatenation yields the enum constant's name, such as LEFT or STRAIGHT.
		return turningInstruction == null ? "-" : turningInstruction.getDirection() + "";
	}

	private String getDistanceInfo() {
		return turningInstruction == null ? "-" : Double.isNaN(turningInstruction.distance) ? "? m" : Util.format(turningInstruction.distance, 100.00) + " m";
	}
}
