package com.prirolia.custom_view;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Tells whether a touch hits the opaque part of a bitmap stretched over a view.
 */
public class BitmapTouchChecker {

	private final Bitmap bitmap;

	public BitmapTouchChecker(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Whether the point (x, y) of a view of the given size lies on a pixel of the bitmap that is not
	 * fully transparent.
	 */
	public boolean isInTouchArea(float x, float y, int width, int height) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return false;
		}
		// Scales view coordinates to bitmap pixels: in a 200-wide view over a 100-pixel bitmap, x
		// 150 maps to column 75. The bounds check above keeps the column below the bitmap width.
		int bx = (int) (x * bitmap.getWidth() / width);
		int by = (int) (y * bitmap.getHeight() / height);
		return Color.alpha(bitmap.getPixel(bx, by)) != 0;
	}
}
