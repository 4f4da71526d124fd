package com.prirolia.popwindow;

import android.app.Activity;
import android.view.View;

import com.brasavik.smart.R;

/** Mode menu: 0 auto, 1 cooling, 2 drying, 3 fan, 4 heating. */
public class SelectPicPopupWindowAirMode extends AirPopupWindow {

	public SelectPicPopupWindowAirMode(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.pop_dialog_air_mode, itemsOnClick, R.id.iv_air_auto, R.id.iv_air_make_cold,
				R.id.iv_air_remove_wet, R.id.iv_air_send_wind, R.id.iv_air_make_hot);
	}
}
