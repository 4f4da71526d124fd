package com.prirolia.popwindow;

import android.app.Activity;
import android.view.View;

import com.brasavik.smart.R;

/** Fan speed menu: 0 auto, 1 low, 2 middle, 3 high. */
public class SelectPicPopupWindowAirWindSpeed extends AirPopupWindow {

	public SelectPicPopupWindowAirWindSpeed(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.pop_dialog_air_wind_speed, itemsOnClick, R.id.iv_air_wind_speed_auto,
				R.id.iv_air_wind_speed_low, R.id.iv_air_wind_speed_middle, R.id.iv_air_wind_speed_high);
	}
}
