package com.prirolia.custom_view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The colour wheel's point-to-colour rule and the shaped button's hit test. */
@RunWith(RobolectricTestRunner.class)
public class RgbControlsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private final FrameLayout parent = new FrameLayout(activity);

	/** The view, 200 x 200 px at the top left of a parent that routes touches as a window does. */
	private <T extends View> T laidOut(T view) {
		// A fixed 200 x 200 px puts the wheel's centre at (100, 100) with radius 100, which the
		// points below rely on.
		parent.addView(view, new FrameLayout.LayoutParams(200, 200));
		activity.setContentView(parent);
		// Layout runs only when the looper idles, so the width is 0 until then.
		ShadowLooper.idleMainLooper();
		assertEquals(200, view.getWidth());
		return view;
	}

	/** A finger down and up at one point. */
	private void press(float x, float y) {
		// Sent through the parent, so the event reaches the view only if the point lies within its
		// bounds.
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wheelMapsAngleToHueAndDistanceToSaturation() {
		CircleImageView wheel = laidOut(new CircleImageView(activity));
		int[] lifted = new int[1];
		wheel.setOnCircleImageViewChange(new CircleImageView.OnCircleImageViewChangeListener() {
			public void onTouchDown(CircleImageView sender) {
			}

			public void onTouchMove(CircleImageView sender) {
			}

			public void onTouchUp(CircleImageView sender) {
				lifted[0]++;
			}
		});
		// x is 199.9, not 200, because 200 is past the view's right edge and the parent would hand
		// the touch to no child.
		press(199.9f, 100); // right rim: red
		assertArrayEquals(new int[] { 255, 0, 0 }, wheel.getRGB());
		// y grows downwards, so the bottom rim is a quarter turn clockwise from the right.
		press(100, 199.9f); // bottom rim: a quarter turn on, hue 90
		assertArrayEquals(rgb(Color.HSVToColor(new float[] { 90, 1, 1 })), wheel.getRGB());
		// Distance 50 of radius 100 gives saturation 0.5, and the left side is hue 180.
		press(50, 100); // half way to the left rim: cyan at half saturation
		assertArrayEquals(rgb(Color.HSVToColor(new float[] { 180, 0.5f, 1 })), wheel.getRGB());
		press(100, 100); // centre: white
		assertArrayEquals(new int[] { 255, 255, 255 }, wheel.getRGB());
		// One onTouchUp for each of the four presses.
		assertEquals(4, lifted[0]);

		// a corner lies outside the wheel, and a disabled wheel takes no touch
		press(5, 5);
		wheel.setEnabled(false);
		press(199.9f, 100);
		// Neither the corner press nor the disabled press counted a lift or changed the colour.
		assertEquals(4, lifted[0]);
		assertArrayEquals(new int[] { 255, 255, 255 }, wheel.getRGB());
	}

	@Test
	public void shapedButtonClicksOnlyOnTheOpaquePartOfItsBitmap() {
		// left half opaque, right half transparent
		Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 20; y++)
				mask.setPixel(x, y, Color.GREEN);
		BitmapTouchChecker checker = new BitmapTouchChecker(mask);
		// The touch is scaled from 200 px to the 20 px mask: 40 maps to 4 (opaque), 150 to 15
		// (transparent), and -1 lies off the bitmap.
		assertTrue(checker.isInTouchArea(40, 100, 200, 200)); // stretched over a 200 px view
		assertFalse(checker.isInTouchArea(150, 100, 200, 200));
		assertFalse(checker.isInTouchArea(-1, 100, 200, 200));

		IrregularButton button = laidOut(new IrregularButton(activity));
		int[] clicks = new int[1];
		button.setOnClickListener(v -> clicks[0]++);
		button.setTouchChecker(checker);
		press(40, 100);
		press(150, 100);
		// Only the press on the opaque half clicked.
		assertEquals(1, clicks[0]);
	}

	private static int[] rgb(int color) {
		return new int[] { Color.red(color), Color.green(color), Color.blue(color) };
	}
}
