package com.prirolia.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The temperature dial: a whole value between min and max, turned by dragging around its centre
 * (one step each SWEEP / (max - min) degrees over a 270 degree arc). The listener hears every
 * step while the finger moves (isUp false) and once more when it is lifted (isUp true).
 */
public class RotatView extends View {

	public interface OnDegreeChangeListener {
		void degreeChange(float currentDegree, boolean isUp);
	}

	/**
	 * Android arcs are measured clockwise from 3 o'clock, so the dial starts at 135 (lower left)
	 * and ends at 405, which is 45 (lower right).
	 */
	private static final float SWEEP = 270, START = 135;

	/** The screens set this once the device is known; while false the dial ignores touches. */
	public boolean isON;
	/** Set by the screens when the device reports itself open. */
	public boolean isOpen;

	private int min = 0, max = 16, current;
	private float lastAngle;
	private OnDegreeChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotatView(Context context) {
		super(context);
	}

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegreeChangeListener(OnDegreeChangeListener listener) {
		this.listener = listener;
	}

	public void setMinValue(int min) {
		this.min = min;
		// Re-clamps the current value to the new range.
		setCurrentValue(current);
	}

	public void setMaxValue(int max) {
		this.max = max;
		setCurrentValue(current);
	}

	public void setCurrentValue(int value) {
		// Clamped into min..max; at an end, further steps change nothing, though the listener is
		// still called.
		current = Math.max(min, Math.min(max, value));
		invalidate();
	}

	public int getCurrentValue() {
		return current;
	}

	private float degree() {
		// With min 0 and max 16 each step is 16.875 degrees, and value 8 gives 135.
		return max == min ? 0 : (current - min) * SWEEP / (max - min);
	}

	private float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY() - getHeight() / 2f, e.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Equal min and max would make the step a division by zero.
		if (!isON || max == min)
			return false;
		float step = SWEEP / (max - min);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastAngle = angle(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			float turn = angle(event) - lastAngle;
			// Wraps the difference so crossing the seam at 180 degrees (left of centre) reads as a
			// small turn, not as nearly a full one.
			if (turn > 180) turn -= 360;
			if (turn < -180) turn += 360;
			// Truncates toward zero. lastAngle moves only by whole steps, so a partial turn
			// carries over into the next move.
			int steps = (int) (turn / step);
			if (steps != 0) {
				lastAngle += steps * step;
				setCurrentValue(current + steps);
				if (listener != null) listener.degreeChange(degree(), false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (listener != null) listener.degreeChange(degree(), true);
			return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by the stroke width so the 8-pixel stroke is not clipped.
		float r = Math.min(getWidth(), getHeight()) / 2f - 8;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setColor(0xFFCCCCCC);
		canvas.drawArc(cx - r, cy - r, cx + r, cy + r, START, SWEEP, false, paint);
		paint.setColor(0xFF2196F3);
		canvas.drawArc(cx - r, cy - r, cx + r, cy + r, START, degree(), false, paint);
	}
}
