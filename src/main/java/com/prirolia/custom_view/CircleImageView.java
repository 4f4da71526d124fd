package com.prirolia.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brasavik.smart.R;

/**
 * The colour wheel of the RGB lights. A touch picks the colour under the finger: the angle around
 * the centre gives the hue, the distance from the centre the saturation (white in the middle, full
 * colour at the rim). The listener hears the finger go down, move and lift.
 */
public class CircleImageView extends ImageView {

	public interface OnCircleImageViewChangeListener {
		void onTouchDown(CircleImageView sender);

		void onTouchMove(CircleImageView sender);

		void onTouchUp(CircleImageView sender);
	}

	private OnCircleImageViewChangeListener listener;
	private int color = Color.WHITE;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCircleImageViewChange(OnCircleImageViewChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the coloured wheel while the light is on, the grey one while it is off.
	 */
	public void setRGB(boolean on) {
		setImageResource(on ? R.drawable.img_rgb_light_color : R.drawable.img_rgb_light_color_colsed);
	}

	/**
	 * Red, green and blue (0 to 255) of the last touched point.
	 */
	public int[] getRGB() {
		return new int[] { Color.red(color), Color.green(color), Color.blue(color) };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled wheel lets the touch pass to the views below.
		if (!isEnabled()) {
			return false;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The smaller half keeps the wheel inside a view that is not square.
		float radius = Math.min(cx, cy);
		float dx = event.getX() - cx, dy = event.getY() - cy;
		float distance = (float) Math.hypot(dx, dy);
		int action = event.getActionMasked();
		// A press outside the wheel is not the wheel's; a finger that slides off keeps the rim colour.
		if (action == MotionEvent.ACTION_DOWN && distance > radius) {
			return false;
		}
		// atan2 gives -180 to 180 from the positive x axis, and y grows downward, so hue runs
		// clockwise on screen. A point straight below the centre gives 90.
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (hue < 0) {
			hue += 360;
		}
		// Saturation is clamped to 1 so a finger past the rim keeps full colour. Value is always
		// 1, so the wheel never yields darker colours.
		color = Color.HSVToColor(new float[] { hue, Math.min(distance / radius, 1f), 1f });
		if (listener != null) {
			if (action == MotionEvent.ACTION_DOWN) {
				listener.onTouchDown(this);
			} else if (action == MotionEvent.ACTION_MOVE) {
				listener.onTouchMove(this);
			} else if (action == MotionEvent.ACTION_UP) {
				listener.onTouchUp(this);
			}
		}
		// Consuming the down is what keeps the move and up events coming.
		return true;
	}
}
