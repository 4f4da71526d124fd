package com.prirolia.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells its listener when its height changes after the first layout, as it does
 * when the soft keyboard opens or closes.
 */
public class ResizeLayout extends LinearLayout {

	public interface SizeChangeListener {
		void sizeChanged();
	}

	private SizeChangeListener listener;
	/** How many coming size changes to pass over, e.g. while the screen returns from another one. */
	private int skipCount;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizeChangeListener(SizeChangeListener listener) {
		this.listener = listener;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh 0 is the first layout, and a change of width only is ignored.
		if (oldh == 0 || oldh == h || listener == null)
			return;
		// Each skipped change uses up one count, so setSkipCount(2) passes over the next two
		// height changes.
		if (skipCount > 0)
			skipCount--;
		else
			listener.sizeChanged();
	}
}
