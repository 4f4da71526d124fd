package com.prirolia.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brasavik.smart.R;

/**
 * A bottom menu of the air conditioner screens: the given items, in the order of their numbers,
 * report clicks to the screen; switchNum marks the item of the current state. A touch above or
 * beside the menu (pop_layout) closes it.
 */
class AirPopupWindow extends PopupWindow {

	final View mMenuView;
	final View[] items;

	AirPopupWindow(Activity context, int layout, View.OnClickListener itemsOnClick, int... ids) {
		super(context);
		mMenuView = context.getLayoutInflater().inflate(layout, null);
		items = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			items[i] = mMenuView.findViewById(ids[i]);
			items[i].setOnClickListener(itemsOnClick);
		}
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xa0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				View pop = mMenuView.findViewById(R.id.pop_layout);
				int y = (int) event.getY(), x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (y < pop.getTop() || x > pop.getRight() || x < pop.getLeft())) {
					dismiss();
				}
				return true;
			}
		});
	}

	/** Marks item num; a number without an item marks none. */
	public void switchNum(int num) {
		for (int i = 0; i < items.length; i++)
			items[i].setSelected(i == num);
	}
}
