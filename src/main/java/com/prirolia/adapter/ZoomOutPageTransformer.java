/*
 * Shrinks and fades pager pages by their distance from the centre.
 */
package com.prirolia.adapter;

import android.view.View;

import com.prirolia.custom_view.CustomViewPager;

/** Pages shrink and fade as they slide away from the centre. */
public class ZoomOutPageTransformer implements CustomViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f, MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Alpha rises linearly with scale: position 0.1 gives scale 0.9 and alpha 0.5 +
		// 0.05/0.15*0.5 ≈ 0.67.
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
