package com.prirolia.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager whose swiping can be switched off, under the name the screens use. The support
 * library served here predates ViewPager's page transformer, so the pager applies one itself.
 */
public class CustomViewPager extends RGB_CW_ViewPager {

	public interface PageTransformer {
		/** position: 0 for the page in view, -1 one page to the left, 1 one to the right. */
		void transformPage(View page, float position);
	}

	private PageTransformer transformer;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		setScrollble(enabled);
	}

	/** reverseDrawingOrder is not supported by this pager and is ignored. */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// Pages are positioned by the base pager first; the transformer then reads their final
		// offsets.
		super.onPageScrolled(position, offset, offsetPixels);
		if (transformer != null && getWidth() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View page = getChildAt(i);
				// Offset from the visible scroll in page widths: width 1080, page left 2160,
				// scrollX 1080 gives 1.0. The width check above avoids division by zero before
				// layout.
				transformer.transformPage(page, (page.getLeft() - getScrollX()) / (float) getWidth());
			}
		}
	}
}
