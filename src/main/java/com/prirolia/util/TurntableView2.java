package com.prirolia.util;

import android.content.Context;
import android.util.AttributeSet;

import com.prirolia.custom_view.RotatView;

/** The central air screen's name for the temperature dial. */
public class TurntableView2 extends RotatView {

	public TurntableView2(Context context) {
		super(context);
	}

	/**
	 * Needed when the view is inflated from an XML layout.
	 */
	public TurntableView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
