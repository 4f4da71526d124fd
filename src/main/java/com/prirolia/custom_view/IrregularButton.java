package com.prirolia.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image button whose pressable area is the shape of its picture: with a touch checker set, a
 * press outside the checker's area is ignored.
 */
public class IrregularButton extends ImageView {

	private BitmapTouchChecker touchChecker;

	public IrregularButton(Context context) {
		super(context);
	}

	public IrregularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchChecker(BitmapTouchChecker touchChecker) {
		this.touchChecker = touchChecker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press is tested. Refusing ACTION_DOWN means the view gets no further events of
		// that gesture, so a press outside the area yields no click.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchChecker != null
				&& !touchChecker.isInTouchArea(event.getX(), event.getY(), getWidth(), getHeight())) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
