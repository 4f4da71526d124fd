package com.prirolia.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.brasavik.smart.R;

/**
 * An on/off switch: a rounded track in onColor or offColor with the thumb at the right or left.
 * A tap toggles it (CompoundButton), which tells the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int onColor, offColor, thumbColor;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		onColor = a.getColor(R.styleable.SwitchButton_onColor, 0xff4caf50);
		offColor = a.getColor(R.styleable.SwitchButton_offColor, 0xffbdbdbd);
		thumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, 0xffffffff);
		a.recycle();
		setClickable(true);
	}

	/** The switch draws itself, so a change of state redraws it. */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(isChecked() ? onColor : offColor);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(thumbColor);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, paint);
	}
}
