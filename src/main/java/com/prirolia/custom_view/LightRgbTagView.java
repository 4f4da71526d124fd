package com.prirolia.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;

/** Two tabs side by side; a tap selects one and tells the listener whether the left one is selected. */
public class LightRgbTagView extends LinearLayout implements View.OnClickListener {

	public interface OnTagChangeListener {
		void tagChange(View view, boolean isLeftSelect);
	}

	private final TextView leftTV, rightTV;
	private OnTagChangeListener listener;

	public LightRgbTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.light_rgb_tag_view, this);
		leftTV = (TextView) findViewById(R.id.tv_light_tag_color);
		rightTV = (TextView) findViewById(R.id.tv_light_tag_uncolor);
		leftTV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
		// Starts with the left tab selected; no listener is set yet to be told.
		setSelect(true);
	}

	public void setLeftText(String text) {
		leftTV.setText(text);
	}

	public void setRightText(String text) {
		rightTV.setText(text);
	}

	/** Marks the left or the right tab selected, without telling the listener. */
	public void setSelect(boolean isLeftSelect) {
		leftTV.setSelected(isLeftSelect);
		rightTV.setSelected(!isLeftSelect);
	}

	public void setOnTagChangeListener(OnTagChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any click not on the left tab counts as the right one.
		boolean left = v == leftTV;
		// The tab is selected before the listener is told, so the listener sees the new state.
		setSelect(left);
		if (listener != null)
			listener.tagChange(this, left);
	}
}
