/*
 * Inflates an air-conditioner editing panel into the given LinearLayout and handles clicks for all
 * of its controls itself. Mode, wind speed and wind direction buttons act as radio groups, each
 * switch method selecting one button and clearing the rest. The temperature moves by one degree
 * between fixed bounds, and seven day buttons toggle entries of repeat_arr. show must run before
 * any click or switch method because it creates the views; when editing a repeated task it also
 * preselects the day buttons from task.day. setDevice and setDatas only store their arguments.
 */
package com.brasavik.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;

import java.util.ArrayList;
import java.util.List;

public class AirOperateView implements View.OnClickListener {
	LinearLayout layout_root;
	View view;
	TextView txt_temperature;
	ImageView img_drop, img_rise;
	Button repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, repeat7;
	/**
	 * AdjustmentTemperature keeps current_temperature within minimum and maximal, starting from
	 * 25.
	 */
	int minimum = 16, maximal = 32, current_temperature = 25;
	ImageView iv_air_auto, iv_air_make_cold, iv_air_make_hot, iv_air_send_wind,
			iv_air_remove_wet, iv_air_wind_speed_auto, iv_air_wind_speed_high,
			iv_air_wind_speed_middle, iv_air_wind_speed_low,
			iv_air_move_wind_left_right, iv_air_move_wind_up_down;

	/**
	 * Entry i mirrors the selected state of btn_array.get(i): index 0 is repeat7 and indices 1 to
	 * 6 are repeat1 to repeat6.
	 */
	boolean[] repeat_arr = new boolean[7];
	Context context;
	boolean isNew = false;
	boolean isHourDe = false;
	Device device;
	/**
	 * Filled in show as repeat7 then repeat1 to repeat6, so its indices line up with repeat_arr.
	 */
	ArrayList<Button> btn_array = new ArrayList<Button>();
	List<TimerInfo> datas;
	TimerTask task;

	public AirOperateView(Context context, LinearLayout layout_root,
			boolean isNew, boolean isHourDe, TimerTask task) {
		this.context = context;
		this.layout_root = layout_root;
		this.isNew = isNew;
		this.task = task;
		this.isHourDe = isHourDe;
	}

	/**
	 * Must run before onClick, the switch methods or AdjustmentTemperature, since those methods
	 * use the views it looks up.
	 */
	public void show() {

		view = LayoutInflater.from(context).inflate(R.layout.view_air_operate,
				null);
		txt_temperature = (TextView) view.findViewById(R.id.txt_temperature);
		img_drop = (ImageView) view.findViewById(R.id.img_drop);
		img_rise = (ImageView) view.findViewById(R.id.img_rise);
		iv_air_auto = (ImageView) view.findViewById(R.id.iv_air_auto);
		iv_air_make_cold = (ImageView) view
				.findViewById(R.id.iv_air_make_cold);
		iv_air_make_hot = (ImageView) view.findViewById(R.id.iv_air_make_hot);
		iv_air_send_wind = (ImageView) view.findViewById(R.id.iv_air_send_wind);
		iv_air_remove_wet = (ImageView) view
				.findViewById(R.id.iv_air_remove_wet);
		iv_air_wind_speed_auto = (ImageView) view
				.findViewById(R.id.iv_air_wind_speed_auto);
		iv_air_wind_speed_high = (ImageView) view
				.findViewById(R.id.iv_air_wind_speed_high);
		iv_air_wind_speed_middle = (ImageView) view
				.findViewById(R.id.iv_air_wind_speed_middle);
		iv_air_wind_speed_low = (ImageView) view
				.findViewById(R.id.iv_air_wind_speed_low);
		iv_air_move_wind_left_right = (ImageView) view
				.findViewById(R.id.iv_air_move_wind_left_right);
		iv_air_move_wind_up_down = (ImageView) view
				.findViewById(R.id.iv_air_move_wind_up_down);

		repeat1 = (Button) view.findViewById(R.id.repeat1);
		repeat2 = (Button) view.findViewById(R.id.repeat2);
		repeat3 = (Button) view.findViewById(R.id.repeat3);
		repeat4 = (Button) view.findViewById(R.id.repeat4);
		repeat5 = (Button) view.findViewById(R.id.repeat5);
		repeat6 = (Button) view.findViewById(R.id.repeat6);
		repeat7 = (Button) view.findViewById(R.id.repeat7);

		img_drop.setOnClickListener(this);
		img_rise.setOnClickListener(this);
		iv_air_auto.setOnClickListener(this);
		iv_air_make_cold.setOnClickListener(this);
		iv_air_make_hot.setOnClickListener(this);
		iv_air_send_wind.setOnClickListener(this);
		iv_air_remove_wet.setOnClickListener(this);
		iv_air_wind_speed_auto.setOnClickListener(this);
		iv_air_wind_speed_high.setOnClickListener(this);
		iv_air_wind_speed_middle.setOnClickListener(this);
		iv_air_wind_speed_low.setOnClickListener(this);
		iv_air_move_wind_left_right.setOnClickListener(this);
		iv_air_move_wind_up_down.setOnClickListener(this);
		repeat1.setOnClickListener(this);
		repeat2.setOnClickListener(this);
		repeat3.setOnClickListener(this);
		repeat4.setOnClickListener(this);
		repeat5.setOnClickListener(this);
		repeat6.setOnClickListener(this);
		repeat7.setOnClickListener(this);

		// repeat7 goes first, so repeatDate(0) and onClick's repeat7 case address the same button.
		btn_array.add(repeat7);
		btn_array.add(repeat1);
		btn_array.add(repeat2);
		btn_array.add(repeat3);
		btn_array.add(repeat4);
		btn_array.add(repeat5);
		btn_array.add(repeat6);
		layout_root.addView(view);
		// The panel always opens at the default 25 ℃; the switch groups start with nothing
		// selected.
		txt_temperature.setText(String.valueOf(current_temperature) + "℃");
		// 编辑
		if (!isNew && task.repeated) {
			List<Boolean> list = task.day;
			// Packs day 0 into bit 6 (0x40) down to day 6 into bit 0; with only days 0 and 6 set,
			// b becomes 0x41.
			byte b = 0x00;
			if (list.get(0)) {
				b += 0x40;
			}
			if (list.get(1)) {
				b += 0x20;
			}
			if (list.get(2)) {
				b += 0x10;
			}
			if (list.get(3)) {
				b += 0x08;
			}
			if (list.get(4)) {
				b += 0x04;
			}
			if (list.get(5)) {
				b += 0x02;
			}
			if (list.get(6)) {
				b += 0x01;
			}
			if (isHourDe) {
				if (list.get(6)) {
					// Day 6 is copied into bit 7 so the rotation below can carry it around to bit
					// 6.
					b += 0x80;
				}
				// Rotates right by one bit within the byte, so bits 6 to 0 now hold day 6, then
				// day 0 to day 5. With only day 6 set, b = 0x81 becomes 0xC0 and selects index 0
				// (repeat7). With only day 0 set, 0x40 becomes 0x20 and selects index 1 (repeat1).
				b = (byte) (b << 7 | b >> 1);
				// Bit 6 maps to repeat_arr[0] and bit 0 maps to repeat_arr[6], matching the order
				// of btn_array.
				if ((b >> 6 & 0x01) >= 1) {
					repeat_arr[0] = true;
					repeat7.setSelected(true);
				}
				if ((b >> 5 & 0x01) >= 1) {
					repeat_arr[1] = true;
					repeat1.setSelected(true);
				}
				if ((b >> 4 & 0x01) >= 1) {
					repeat_arr[2] = true;
					repeat2.setSelected(true);
				}
				if ((b >> 3 & 0x01) >= 1) {
					repeat_arr[3] = true;
					repeat3.setSelected(true);
				}
				if ((b >> 2 & 0x01) >= 1) {
					repeat_arr[4] = true;
					repeat4.setSelected(true);
				}
				if ((b >> 1 & 0x01) >= 1) {
					repeat_arr[5] = true;
					repeat5.setSelected(true);
				}
				if ((b >> 0 & 0x01) >= 1) {
					repeat_arr[6] = true;
					repeat6.setSelected(true);
				}
			} else {
				if (list.get(0)) {
					repeat_arr[0] = true;
					repeat7.setSelected(true);
				}
				if (list.get(1)) {
					repeat_arr[1] = true;
					repeat1.setSelected(true);
				}
				if (list.get(2)) {
					repeat_arr[2] = true;
					repeat2.setSelected(true);
				}
				if (list.get(3)) {
					repeat_arr[3] = true;
					repeat3.setSelected(true);
				}
				if (list.get(4)) {
					repeat_arr[4] = true;
					repeat4.setSelected(true);
				}
				if (list.get(5)) {
					repeat_arr[5] = true;
					repeat5.setSelected(true);
				}
				if (list.get(6)) {
					repeat_arr[6] = true;
					repeat6.setSelected(true);
				}
			}
		}
	}

	/**
	 * Only stored here; nothing in this class reads it.
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	public void setDatas(List<TimerInfo> datas) {
		this.datas = datas;
	}

	@Override
	public void onClick(View v) {
		// repeat7 maps to index 0 and repeat1 to repeat6 map to 1 to 6; the mode codes are 0 auto,
		// 1 cold, 2 remove wet, 3 send wind and 4 hot.
		switch (v.getId()) {
		case R.id.repeat1:
			repeatDate(1);
			break;
		case R.id.repeat2:
			repeatDate(2);
			break;
		case R.id.repeat3:
			repeatDate(3);
			break;
		case R.id.repeat4:
			repeatDate(4);
			break;
		case R.id.repeat5:
			repeatDate(5);
			break;
		case R.id.repeat6:
			repeatDate(6);
			break;
		case R.id.repeat7:
			repeatDate(0);
			break;
		case R.id.iv_air_auto:
			switchModel(0);
			break;
		case R.id.iv_air_make_cold:
			switchModel(1);
			break;
		case R.id.iv_air_make_hot:
			switchModel(4);
			break;
		case R.id.iv_air_send_wind:
			switchModel(3);
			break;
		case R.id.iv_air_remove_wet:
			switchModel(2);
			break;
		case R.id.iv_air_move_wind_left_right:
			switchwWindInduced(1);
			break;
		case R.id.iv_air_move_wind_up_down:
			switchwWindInduced(2);
			break;
		case R.id.iv_air_wind_speed_auto:
			switchwWindSpeed(0);
			break;
		case R.id.iv_air_wind_speed_high:
			switchwWindSpeed(3);
			break;
		case R.id.iv_air_wind_speed_middle:
			switchwWindSpeed(2);
			break;
		case R.id.iv_air_wind_speed_low:
			switchwWindSpeed(1);
			break;
		case R.id.img_drop:
			AdjustmentTemperature("down");
			break;
		case R.id.img_rise:
			AdjustmentTemperature("up");
			break;

		}
	}

	/**
	 * Selects exactly the button whose code equals num; a value outside 0 to 4 clears all five.
	 */
	public void switchModel(int num) {
		iv_air_auto.setSelected(num == 0 ? true : false);
		iv_air_make_cold.setSelected(num == 1 ? true : false);
		iv_air_make_hot.setSelected(num == 4 ? true : false);
		iv_air_send_wind.setSelected(num == 3 ? true : false);
		iv_air_remove_wet.setSelected(num == 2 ? true : false);
	}

	/**
	 * The codes are 0 auto, 1 low, 2 middle and 3 high; any other value clears all four.
	 */
	public void switchwWindSpeed(int num) {
		iv_air_wind_speed_high.setSelected(num == 3 ? true : false);
		iv_air_wind_speed_middle.setSelected(num == 2 ? true : false);
		iv_air_wind_speed_low.setSelected(num == 1 ? true : false);
		iv_air_wind_speed_auto.setSelected(num == 0 ? true : false);
	}

	/**
	 * 1 selects left-right and 2 selects up-down; any other value clears both.
	 */
	public void switchwWindInduced(int num) {
		iv_air_move_wind_left_right.setSelected(num == 1 ? true : false);
		iv_air_move_wind_up_down.setSelected(num == 2 ? true : false);
	}

	/**
	 * num must be 0 to 6; flips both the stored flag and the button's selected state together so
	 * they stay in step.
	 */
	public void repeatDate(int num) {
		if (repeat_arr[num]) {
			btn_array.get(num).setSelected(false);
			repeat_arr[num] = false;
		} else {
			btn_array.get(num).setSelected(true);
			repeat_arr[num] = true;
		}
	}

	/**
	 * Any action other than "up" lowers the temperature. At 32 an "up" leaves it at 32, and at 16
	 * a "down" leaves it at 16; the label is refreshed either way.
	 */
	public void AdjustmentTemperature(String action) {
		if (action.equals("up")) {
			if (current_temperature < maximal) {
				current_temperature++;
			}
		} else {
			if (current_temperature > minimum) {
				current_temperature--;
			}
		}
		txt_temperature.setText(String.valueOf(current_temperature) + "℃");
	}

}
