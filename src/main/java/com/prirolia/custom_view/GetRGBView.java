package com.prirolia.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A band of hues from left to right; a touch picks the colour under the finger (red until then).
 */
public class GetRGBView extends View {

	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
	private final Paint paint = new Paint();
	private int color = Color.RED;

	public GetRGBView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Built on every draw so the band follows the current width.
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamped so a finger dragged past either edge keeps the end colour.
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		// Maps the width to hue 0 to 359: half of the width gives 179.5, and a zero width gives
		// red.
		color = Color.HSVToColor(new float[] { getWidth() == 0 ? 0 : 359f * x / getWidth(), 1f, 1f });
		// Returning true keeps the move events coming, so the colour follows the finger.
		return true;
	}

	/** The picked colour as {red, green, blue}, each 0 to 255. */
	public int[] getRGB() {
		return new int[] { Color.red(color), Color.green(color), Color.blue(color) };
	}
}
