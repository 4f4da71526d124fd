package com.prirolia.popwindow;

import android.app.Activity;
import android.view.View;

import com.brasavik.smart.R;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.Arrays;

/**
 * Mode menu of the central air unit (type 20), marked from the mode in its devdata (characters
 * 12..14). Subtype "0001" has every mode; the others have cooling (B2), heating (B1) and fan (B4).
 */
public class SelectPicPopupWindowAir_Central_Mode extends AirPopupWindow {

	/** Mode codes in item order: auto, cooling, heating, fan, drying, cold wind, warm wind. */
	private static final String[] FULL = { "B0", "B1", "B3", "B4", "B2", "A1", "A2" };
	private static final String[] OTHER = { null, "B2", "B1", "B4" };

	public SelectPicPopupWindowAir_Central_Mode(Activity context, Device device, View.OnClickListener itemsOnClick) {
		super(context, R.layout.pop_dialog_air_mode2, itemsOnClick, R.id.iv_air_auto, R.id.iv_air_make_cold,
				R.id.iv_air_make_hot, R.id.iv_air_send_wind, R.id.iv_air_remove_wet, R.id.iv_air_cold_wind,
				R.id.iv_air_warn);
		String data = device != null && device.type == 20 ? ((TranDevice) device).devdata : null;
		if (data != null && data.length() == 18) {
			boolean full = data.startsWith("0001");
			if (!full) {
				for (int id : new int[] { R.id.layout_auto, R.id.layout_remove_wet, R.id.layout_cold_wind, R.id.layout_warn })
					mMenuView.findViewById(id).setVisibility(View.GONE);
			}
			switchNum(Arrays.asList(full ? FULL : OTHER).indexOf(data.substring(12, 14)));
		}
	}
}
