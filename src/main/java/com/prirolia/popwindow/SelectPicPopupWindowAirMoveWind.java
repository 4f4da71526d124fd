package com.prirolia.popwindow;

import android.app.Activity;
import android.view.View;

import com.brasavik.smart.R;

/** Swing menu: 1 left/right, 2 up/down; 0 (no swing) marks neither. */
public class SelectPicPopupWindowAirMoveWind extends AirPopupWindow {

	public SelectPicPopupWindowAirMoveWind(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.pop_dialog_air_move_wind, itemsOnClick, R.id.iv_air_move_wind_left_right,
				R.id.iv_air_move_wind_up_down);
	}

	@Override
	public void switchNum(int num) {
		super.switchNum(num - 1);
	}
}
