/*
 * Builds the rows of a timer list, one row per TimerInfo followed by one trailing "add" row, so
 * the row count is always the list size plus one. Each timer row shows a local time, the weekdays
 * it repeats on and the channel or on/off state taken from the TimerInfo's task and device. The
 * device_id prefix and the single mode code decide which texts appear and which editor activity a
 * tap opens. The flag picks the row control: with flag false, a switch sends a CMD20_ModifyTimer
 * whenever it is toggled; with flag true, tapping the row opens an editor.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Air_TimerActivity;
import com.prirolia.newsmarthome_android.SingletimerDevEditorActivity;
import com.prirolia.newsmarthome_android.SingletimerEditorActivity;
import com.prirolia.newsmarthome_android.TimerEditorActivity;
import com.prirolia.protocol.cmd.client.CMD20_ModifyTimer;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TimerListAdapter extends BaseAdapter {
	private List<TimerInfo> list = new ArrayList<TimerInfo>();
	private Context context;
	/**
	 * False shows the enable switch on each row; true hides it, shows the edit button and makes
	 * the whole row open an editor.
	 */
	private boolean flag;
	/**
	 * Mode code: 1 hides the channel line, and values 1 to 5 choose the editor activity opened
	 * from a row or from the add row.
	 */
	private int single;
	/**
	 * Its first two characters pick the display style: "0C", "06" and "0B" get the two-light text
	 * and an empty on/off label. The value must be at least two characters long.
	 */
	private String device_id;

	public TimerListAdapter(Context context, List<TimerInfo> list,boolean flag,int single,String device_id) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		this.single = single;
		this.device_id = device_id;
	}
	
	/**
	 * Replaces the backing list and redraws, so the trailing add row moves to the new list size.
	 */
	public void setList(List<TimerInfo> list){
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * A null list still yields one row, the add row; for three timers the count is four.
	 */
	@Override
	public int getCount() {
		if (list == null) {
			return 1;
		} else {
			return list.size()+1;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.timer_item, null);
			holder = new ViewHolder();
			holder.timer_num = (TextView) convertView
					.findViewById(R.id.timer_num);
			holder.timer_turn = (TextView) convertView
					.findViewById(R.id.timer_turn);
			holder.line = (TextView) convertView
					.findViewById(R.id.line_1);
			holder.reapt_num = (TextView) convertView
					.findViewById(R.id.reapt1_num);
			holder.edtior = (Button) convertView.findViewById(R.id.edtior);
			holder.timer_add = (LinearLayout) convertView.findViewById(R.id.timer_add);
			holder.timer_bg = (LinearLayout) convertView.findViewById(R.id.timer_bg);
			holder.toggleButton_timer_open_close = (WiperSwitch) convertView.findViewById(R.id.switcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions below list.size() are timer rows, and position list.size() is the add row. A
		// recycled view may have shown either kind, so both branches set the visibility of both
		// containers.
		if (list!=null&&position != list.size()) {
			holder.timer_bg.setVisibility(View.VISIBLE);
			holder.timer_add.setVisibility(View.GONE);
			final TimerInfo timerInfo = list.get(position);
			final TimerTask task = timerInfo.schedinfo;
			final Device device = timerInfo.ctrlinfo;
			int hour = task.hour;
			int mi = task.minute;
			// Mode 1 keeps the line's space in the layout but hides it; all other modes fill it
			// with the device's channel text.
			if(single==1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
				String text = "";
				// For these prefixes the text is the on/off state of power entries 0 and 1, so the
				// device must carry at least two entries.
				if (device_id.substring(0, 2).equalsIgnoreCase("0C")
						|| device_id.substring(0, 2).equals("06")||device_id.substring(0, 2).equalsIgnoreCase("0B")) {
					if(device.power.get(0).on){
						text = text + context.getResources().getString(R.string.cw_light_on);
					}else{
						text = text + context.getResources().getString(R.string.cw_light_off);
					}
					if(device.power.get(1).on){
						text = text + context.getResources().getString(R.string.rgb_light_on);
					}else{
						text = text + context.getResources().getString(R.string.rgb_light_off);
					}
					holder.line.setText(text);
				}else{
					// Other devices list every channel as its way number plus one, e.g. ways 0 and
					// 2 give "1" and "3", each followed by the road string.
					for (int i = 0; i < device.power.size(); i++) {
						text = text + (device.power.get(i).way + 1) + context.getResources().getString(R.string.road) + " ";
					}
					holder.line.setText(text);
				}
			}
			
			// Shifts the stored minute by the user's offset, then adds 8 hours to the hour. On
			// underflow 60 is added to the minute and one hour taken off. For example, minute 5
			// with offset 10 gives 55.
			mi = mi - GlobalData.userInfo.offset;
			if(mi <0){
				mi = mi + 60;
				hour = hour-1;
			}
			hour = hour + 8;
			boolean isDe = false;
			// Hour 24 or more wraps and marks the day change. For example, stored 16 plus 8 gives
			// 24, which shows as 0 and sets isDe.
			if(hour>=24){
				hour = hour-24;
				isDe = true;
			}
			// Exactly one of the four branches matches, and each zero-pads the parts below 10,
			// e.g. hour 7 and minute 5 give "07:05".
			if (hour >= 10&&mi<10) {
				holder.timer_num.setText(hour+":"+"0"+mi);
			}
			if(hour < 10&&mi>=10){
				holder.timer_num.setText("0"+hour+":"+mi);
			}
			if(hour < 10&&mi<10){
				holder.timer_num.setText("0"+hour+":"+"0"+mi);
			}
			if (hour >= 10&&mi>=10) {
				holder.timer_num.setText(hour + ":" + mi);
			}
			System.out.println("hour:" + hour);
			// Hours 6 to 11 get the morning image and 12 to 18 the midday image; all other hours,
			// including 0 to 5, get the third image.
			if (hour > 5 && hour < 12) {

				holder.timer_bg.setBackgroundResource(R.drawable.img_timer_am);
			} else if (hour >= 12 && hour < 19) {

				holder.timer_bg.setBackgroundResource(R.drawable.img_timer_mid);
			} else {

				holder.timer_bg.setBackgroundResource(R.drawable.img_timer_pm);
			}
			String week = " ";
			if (task.repeated) {
				// Packs day index 0 into bit 6 down to day index 6 into bit 0, leaving bit 7 clear
				// for the wrap-around below.
				byte buf = 0;
				List<Boolean> day = task.day;
				if (day.get(0)) {
					buf += (128 >> 1);
				}
				if (day.get(1)) {
					buf += (128 >> 2);
				}
				if (day.get(2)) {
					buf += (128 >> 3);
				}
				if (day.get(3)) {
					buf += (128 >> 4);
				}
				if (day.get(4)) {
					buf += (128 >> 5);
				}
				if (day.get(5)) {
					buf += (128 >> 6);
				}
				if (day.get(6)) {
					buf += (128 >> 7);
				}
				if (isDe) {
					// 跨天时将星期掩码循环右移一位
					if (day.get(6)) {
						buf += (128);
					}
					// Adding 128 first copies day index 6 into bit 7, so the right rotate moves it
					// to bit 6, which is read as day index 0. For example, days 0 and 6 give 65,
					// plus 128 is 193, and the rotate sets bits 7, 6 and 5, so days 0 and 1 are
					// shown. Sign extension of the byte only touches bits above bit 6, which are
					// never read.
					buf = (byte) ((buf >> 1) | (buf << 7));
					if (((buf >> 6) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_seven) + " ";
					}
					if (((buf >> 5) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_one) + " ";
					}
					if (((buf >> 4) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_two) + " ";
					}
					if (((buf >> 3) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_three) + " ";
					}
					if (((buf >> 2) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_four) + " ";
					}
					if (((buf >> 1) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_fiv) + " ";
					}
					if (((buf >> 0) & 1) >= 1) {
						week = week + context.getResources().getString(R.string.week_six) + " ";
					}
				} else {
					if (day.get(0)) {
						week = week + context.getResources().getString(R.string.week_seven) + " ";
					}
					if (day.get(1)) {
						week = week + context.getResources().getString(R.string.week_one) + " ";
					}
					if (day.get(2)) {
						week = week + context.getResources().getString(R.string.week_two) + " ";
					}
					if (day.get(3)) {
						week = week + context.getResources().getString(R.string.week_three) + " ";
					}
					if (day.get(4)) {
						week = week + context.getResources().getString(R.string.week_four) + " ";
					}
					if (day.get(5)) {
						week = week + context.getResources().getString(R.string.week_fiv) + " ";
					}
					if (day.get(6)) {
						week = week + context.getResources().getString(R.string.week_six) + " ";
					}
				}
			}
			// A one-off timer keeps week as a single space, so its label is that space followed by
			// the literal.
			if (task.repeated) {
				holder.reapt_num.setText(week);
			} else {
				holder.reapt_num.setText(week + "无");
			}
			// Switch mode: the initial state comes from task.enabled.
			if (!flag) {
				holder.toggleButton_timer_open_close.setVisibility(View.VISIBLE);
				holder.edtior.setVisibility(View.GONE);
				holder.toggleButton_timer_open_close.setChecked(task.enabled);
				holder.toggleButton_timer_open_close.setOnChangedListener(new WiperSwitch.OnChangedListener() {
							@Override
							public void OnChanged(WiperSwitch wiperSwitch,boolean CheckState) {
								System.out.println("123");
								if (PublicCmdHelper.getInstance().isConnected()) {
									// The handler ignores CheckState and inverts task.enabled
									// itself, then redraws. When there is no connection nothing is
									// changed and only a toast appears.
									task.enabled = !task.enabled;
									notifyDataSetChanged();
									// Type 0xfe devices are passed through the TranDevice
									// constructor; every other type goes through the plain Device
									// overload.
									if (device.type != 0xfe) {
										CMD20_ModifyTimer cmd20_ModifyTimer = new CMD20_ModifyTimer(task, device);
										PublicCmdHelper.getInstance().sendCmd(cmd20_ModifyTimer);
									} else {
										CMD20_ModifyTimer cmd20_ModifyTimer = new CMD20_ModifyTimer(task, (TranDevice) device);
										PublicCmdHelper.getInstance().sendCmd(cmd20_ModifyTimer);
									}
								} else {
									Util.showToast(context,"网络异常,请检查网络连接!");
								}
							}
						});
			} else {
				holder.toggleButton_timer_open_close.setVisibility(View.GONE);
				holder.edtior.setVisibility(View.VISIBLE);
				// Each mode sends the editor a two-element array holding device_id and the row
				// position as a string under the key "data". A single value outside 1 to 5 opens
				// nothing.
				holder.timer_bg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(single==1){
								Intent intent = new Intent(context,SingletimerEditorActivity.class);
								String[] data = {device_id,position+""};
								intent.putExtra("data", data);
								context.startActivity(intent);
							}else if(single==2){
								Intent intent = new Intent(context,SingletimerDevEditorActivity.class);
								String[] data = {device_id,position+""};
								intent.putExtra("data", data);
								context.startActivity(intent);
							}else if(single==4||single==3){
								Intent intent = new Intent(context,TimerEditorActivity.class);
								String[] data = {device_id,position+""};
								intent.putExtra("data", data);
								context.startActivity(intent);
							}else if(single==5){
								Intent intent = new Intent(context, Air_TimerActivity.class);
								String[] data = {device_id,position+""};
								intent.putExtra("data", data);
								context.startActivity(intent);
							}
							
						}
					});
			}
			System.out.println("power"+device.isPower());
			// Most devices show on or off from isPower(). The three prefixes above show an empty
			// label, because their state already appears in the line text.
			if (device.type != 0xfe) {
				if (device_id.substring(0, 2).equalsIgnoreCase("0C")
						|| device_id.substring(0, 2).equals("06")
						||device_id.substring(0, 2).equalsIgnoreCase("0B")) {
					holder.timer_turn.setText("");
				} else {
					if(device.isPower()){
						holder.timer_turn.setText(context.getResources().getString(R.string.on));
					}else{
						holder.timer_turn.setText(context.getResources().getString(R.string.off));
					}
				}
			} else if (device.type == 0xfe) {
				TranDevice tran = (TranDevice) device;
				if (tran.devdata != null) {
					// The label is set only when devdata decodes to exactly 17 bytes; bit 0 of
					// byte 13 then picks on or off.
					byte[] buf = Util.hexStringToBytes(tran.devdata);
					if (buf.length == 17) {
						if ((buf[13] & 1) >= 1) {

							holder.timer_turn.setText(context.getResources().getString(R.string.on));
						} else {
							holder.timer_turn.setText(context.getResources().getString(R.string.off));
						}
					}
				}
			}
		} else {
			// Add row: it hides the timer content and opens the same editor as the matching mode.
			holder.timer_bg.setVisibility(View.GONE);
			holder.timer_add.setVisibility(View.VISIBLE);
			holder.timer_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(single==1){
							Intent intent = new Intent(context,SingletimerEditorActivity.class);
							// New timers get only device_id under the key "device_id", with no
							// position, unlike the "data" array sent when editing.
							intent.putExtra("device_id", device_id);
							context.startActivity(intent);
						}else if(single==2){
							Intent intent = new Intent(context,SingletimerDevEditorActivity.class);
							intent.putExtra("device_id", device_id);
							context.startActivity(intent);
						}else if(single==4||single==3){
							Intent intent = new Intent(context,TimerEditorActivity.class);
							intent.putExtra("device_id", device_id);
							context.startActivity(intent);
						}else if(single==5){
							Intent intent = new Intent(context, Air_TimerActivity.class);
							intent.putExtra("device_id", device_id);
							context.startActivity(intent);
						}
					}
				});
		}
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated; recycled rows
	 * reuse them through the view tag.
	 */
	private class ViewHolder {
		LinearLayout timer_bg;
		TextView timer_num;
		TextView timer_turn;
		TextView line;
		TextView reapt_num;
		Button edtior;
		private WiperSwitch toggleButton_timer_open_close;
		LinearLayout timer_add;
	}

}
