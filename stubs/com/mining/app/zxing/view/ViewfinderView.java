/*
 * Stand-in for the QR capture helpers' viewfinder (outside code): a plain view over the camera
 * preview, redrawn on request.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
