/*
 * Lets the user create or edit one timer for a device and sends it to the server. onCreate picks
 * new or existing mode from the intent extras, then findView fills the hour and minute wheels and
 * the weekday buttons from the stored timer. Stored times are converted for display by subtracting
 * the user's minute offset and adding 8 hours, and sendSave reverses this. When that shift crosses
 * midnight, the weekday bits are rotated by one day. Saving sends an add or modify command
 * carrying a copy of the device whose devdata holds set_timers, and server replies come back
 * through the handler callback.
 */
package com.prirolia.newsmarthome_android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD18_AddTimerTask;
import com.prirolia.protocol.cmd.client.CMD20_ModifyTimer;
import com.prirolia.protocol.cmd.client.CMD22_DelTimer;
import com.prirolia.protocol.cmd.client.CMD24_QueryTimer;
import com.prirolia.protocol.cmd.server.CMD19_ServerAddTimerResult;
import com.prirolia.protocol.cmd.server.CMD23_ServerDelTimerResult;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SingletimerDevEditorActivity extends ParActivity implements View.OnClickListener {

	private WheelView hourView, minuteView;
	private WheelView wheel_1, wheel_2, wheel_3, wheel_4;// 4个字段，随便的
	private Button btn_repeat1, btn_repeat2, btn_repeat3, btn_repeat4,
			btn_repeat5, btn_repeat6, btn_repeat7;
	private TextView timer_on, timer_off;
	private ImageView titie_left;
	private LinearLayout ll_timer_on, ll_timer_off;
	private LinearLayout ll_timer_switch_bg;
	private Dialog timerDialog;

	private TextView title_delete;// 保存和删除

	Context context = this;

	private String[] hourStr = new String[24];// 小时
	private String[] minuteStr = new String[60];// 分钟

	/**
	 * Index 0 is Sunday and indexes 1 to 6 are Monday to Saturday; btn_repeat1..btn_repeat6 drive
	 * indexes 1..6 and btn_repeat7 drives index 0.
	 */
	private boolean[] repeat_arr = new boolean[7];// 7个周，可以有一个 ，有多个 ，也可以都选

	private String device_id;
	private int position;

	private Calendar c = Calendar.getInstance();

	private int hour;
	private int minute;

	/**
	 * Copy of byte 13 of the device state; only bit 0 is read or toggled here as the on/off flag,
	 * and sendSave writes it back into set_timers[13].
	 */
	private int on;

	/**
	 * 17-byte device state sent as hex in devdata; onCreate copies GlobalData.set_air into it, and
	 * sendSave patches bytes 12 and 13 before each send.
	 */
	private byte[] set_timers = new byte[17];// byte[0] ~ byte[16]
	private boolean isNew;
	private boolean isOn;
	private TimerInfo timerInfo;
	private List<TimerInfo> timerList;
	private TranDevice device;
	TimerTask task;

	{
		// onCreate copies GlobalData.set_air over every index, so this value is replaced before
		// any send.
		set_timers[0] = 5 + 1;
	}

	/**
	 * Must run after onCreate has set isNew, device_id and position, because the existing-timer
	 * branch reads the stored timer through initData.
	 */
	private void findView() {
		hourView = (WheelView) findViewById(R.id.id_minute);
		minuteView = (WheelView) findViewById(R.id.id_second);

		wheel_1 = (WheelView) findViewById(R.id.id_1);
		wheel_2 = (WheelView) findViewById(R.id.id_2);
		wheel_3 = (WheelView) findViewById(R.id.id_3);
		wheel_4 = (WheelView) findViewById(R.id.id_4);

		titie_left = (ImageView) findViewById(R.id.titie_left);

		timer_on = (TextView) findViewById(R.id.timer_on);
		timer_off = (TextView) findViewById(R.id.timer_off);

		ll_timer_on = (LinearLayout) findViewById(R.id.ll_timer_on);
		ll_timer_off = (LinearLayout) findViewById(R.id.ll_timer_off);

		title_delete = (TextView) findViewById(R.id.title_delete);
		btn_repeat1 = (Button) findViewById(R.id.repeat1);
		btn_repeat2 = (Button) findViewById(R.id.repeat2);
		btn_repeat3 = (Button) findViewById(R.id.repeat3);
		btn_repeat4 = (Button) findViewById(R.id.repeat4);
		btn_repeat5 = (Button) findViewById(R.id.repeat5);
		btn_repeat6 = (Button) findViewById(R.id.repeat6);
		btn_repeat7 = (Button) findViewById(R.id.repeat7);

		ll_timer_switch_bg = (LinearLayout) findViewById(R.id.ll_timer_switch_bg);

		// A new timer defaults to the current clock time and to switched on; on starts at 0 so
		// that sendSave turns it into a full state value.
		if (isNew) {
			on = 0;

			title_delete.setText(context.getResources().getString(R.string.save));

			task = new TimerTask();

			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			setWheelView(hour, minute);

			isOn = true;
			timer_on.setSelected(true);
			timer_off.setSelected(false);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);

		} else {

			initData();

			// The stored task object is kept and later edited in place by sendSave for the modify
			// command.
			task = timerInfo.schedinfo;

			hour = task.hour;
			minute = task.minute;

			boolean isHourDe = false;

			TranDevice timerDevice = (TranDevice) timerInfo.ctrlinfo;

			// 展示的时候减offset 发送的时候加offset
			minute = minute - GlobalData.userInfo.offset;
			// Example with offset 10: stored 20:05 gives minute -5, which wraps to 55 with hour
			// 19; the hour may drop to -1 here, but the +8 below keeps it non-negative.
			if (minute < 0) {
				minute += 60;
				hour--;

			}

			hour += 8;

			// Continuing the example, 19 + 8 = 27 wraps to 3, so the displayed time falls on the
			// next day and the weekday bits must move one day later.
			if (hour >= 24) {
				hour -= 24;

				isHourDe = true;

			}

			setWheelView(hour, minute);

			boolean[] repeat = new boolean[7];
			if (task.repeated) {

				List<Boolean> day = task.day;

				byte timeSum = 0;// 星期天 星期一 星期二 星期三 星期四 星期五 星期六

				if (day.get(0)) {
					timeSum += 64; // 周日
				}

				if (day.get(1)) {
					timeSum += 32; // 周一
				}

				if (day.get(2)) {
					timeSum += 16; // 周二
				}

				if (day.get(3)) {
					timeSum += 8; // 周三
				}

				if (day.get(4)) {
					timeSum += 4;// 周四
				}

				if (day.get(5)) {
					timeSum += 2;// 周五
				}

				if (day.get(6)) {
					timeSum += 1;// 周六
				}

				// Saturday's bit is copied into bit 7 so that the right rotation below carries it
				// round to bit 6 (Sunday); for example, Saturday only gives 0x81, which rotates to
				// a value with bit 6 set, so Sunday is shown.
				if (isHourDe) {
					if (day.get(6)) {
						timeSum += 128; // 周六
					}

					// 把byte循环右移1位
					timeSum = (byte) ((timeSum << 7) | (timeSum >> 1));

					if (((timeSum >> 6) & 0x01) >= 1) { // 周日
						repeat[0] = true;
					}

					if (((timeSum >> 5) & 0x01) >= 1) { // 周一
						repeat[1] = true;
					}

					if (((timeSum >> 4) & 0x01) >= 1) { // 周二
						repeat[2] = true;
					}

					if (((timeSum >> 3) & 0x01) >= 1) { // 周三
						repeat[3] = true;
					}

					if (((timeSum >> 2) & 0x01) >= 1) { // 周四
						repeat[4] = true;
					}

					if (((timeSum >> 1) & 0x01) >= 1) {// 周五
						repeat[5] = true;
					}

					if (((timeSum >> 0) & 0x01) >= 1) {// 周六
						repeat[6] = true;
					}

					// repeat[0] is Sunday, which is button 7; the other days map to buttons 1 to 6
					// in order.
					if (repeat[0] == true) {
						repeat_arr[0] = true;
						btn_repeat7.setSelected(true);
					}

					if (repeat[1] == true) {
						repeat_arr[1] = true;
						btn_repeat1.setSelected(true);
					}

					if (repeat[2] == true) {
						repeat_arr[2] = true;
						btn_repeat2.setSelected(true);
					}

					if (repeat[3] == true) {
						repeat_arr[3] = true;
						btn_repeat3.setSelected(true);
					}

					if (repeat[4] == true) {
						repeat_arr[4] = true;
						btn_repeat4.setSelected(true);
					}

					if (repeat[5] == true) {
						repeat_arr[5] = true;
						btn_repeat5.setSelected(true);
					}

					if (repeat[6] == true) {
						repeat_arr[6] = true;
						btn_repeat6.setSelected(true);
					}

				} else {

					// No midnight crossing, so each stored day maps straight to the same display
					// day.
					if (day.get(0)) {
						repeat_arr[0] = true;
						btn_repeat7.setSelected(true);
					}

					if (day.get(1)) {
						repeat_arr[1] = true;
						btn_repeat1.setSelected(true);
					}

					if (day.get(2)) {
						repeat_arr[2] = true;
						btn_repeat2.setSelected(true);
					}

					if (day.get(3)) {
						repeat_arr[3] = true;
						btn_repeat3.setSelected(true);
					}

					if (day.get(4)) {
						repeat_arr[4] = true;
						btn_repeat4.setSelected(true);
					}

					if (day.get(5)) {
						repeat_arr[5] = true;
						btn_repeat5.setSelected(true);
					}

					if (day.get(6)) {
						repeat_arr[6] = true;
						btn_repeat6.setSelected(true);
					}
				}

			}

			// If devdata is null or not 17 bytes long, on stays 0 and isOn keeps its default of
			// false, and neither switch side is selected.
			if (timerDevice.devdata != null) {
				byte[] stateByte = Util.hexStringToBytes(timerDevice.devdata);
				if (stateByte.length == 17) {
					on = stateByte[13];

					if (((on & 0x01)) >= 1) {

						isOn = true;

						timer_on.setSelected(true);
						timer_off.setSelected(false);
						ll_timer_switch_bg
								.setBackgroundResource(R.drawable.img_timeropen_bg);

					} else {

						isOn = false;

						timer_on.setSelected(false);
						timer_off.setSelected(true);
						ll_timer_switch_bg
								.setBackgroundResource(R.drawable.img_timerclose_bg);

					}

				}

			}

		}

	}

	/**
	 * Labels are "00".."23" and "00".."59", so a wheel index equals its value; sendSave depends on
	 * this when it reads getCurrentItem as the hour and minute.
	 */
	private void setWheelView(int hour, int minute) {
		for (int i = 0; i < hourStr.length; i++) {
			hourStr[i] = i < 10 ? "0" + i : i + "";
		}

		for (int i = 0; i < minuteStr.length; i++) {
			minuteStr[i] = i < 10 ? "0" + i : i + "";
		}

		hourView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				hourStr));
		minuteView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				minuteStr));

		// The four extra wheels each hold one empty label and are not read anywhere in this class.
		wheel_1.setViewAdapter(new ArrayWheelAdapter<String>(this,
				new String[] { "" }));
		wheel_2.setViewAdapter(new ArrayWheelAdapter<String>(this,
				new String[] { "" }));
		wheel_3.setViewAdapter(new ArrayWheelAdapter<String>(this,
				new String[] { "" }));
		wheel_4.setViewAdapter(new ArrayWheelAdapter<String>(this,
				new String[] { "" }));

		hourView.setVisibleItems(6);
		minuteView.setVisibleItems(6);
		wheel_1.setVisibleItems(6);
		wheel_2.setVisibleItems(6);
		wheel_3.setVisibleItems(6);
		wheel_4.setVisibleItems(6);

		hourView.setCyclic(true);
		minuteView.setCyclic(true);

		// 设置当前选择的时间
		hourView.setCurrentItem(hour);
		minuteView.setCurrentItem(minute);
	}

	private void initListener() {

		btn_repeat1.setOnClickListener(this);
		btn_repeat2.setOnClickListener(this);
		btn_repeat3.setOnClickListener(this);
		btn_repeat4.setOnClickListener(this);
		btn_repeat5.setOnClickListener(this);
		btn_repeat6.setOnClickListener(this);
		btn_repeat7.setOnClickListener(this);

		titie_left.setOnClickListener(this);
		title_delete.setOnClickListener(this);

		ll_timer_on.setOnClickListener(this);
		ll_timer_off.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause so
		// that Umeng pairs the two calls.
		MobclickAgent.onPageStart("定时");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("定时");
		MobclickAgent.onPause(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_time_editor);
		context = this;

		// A "device_id" extra means create mode; otherwise the "data" string array gives the
		// device id at index 0 and the list position at index 1, and the activity edits that
		// existing timer.
		device_id = getIntent().getStringExtra("device_id");
		System.out.println("" + device_id);

		if (device_id == null) {
			String[] data = getIntent().getExtras().getStringArray("data");
			device_id = data[0];
			position = Integer.parseInt(data[1]);

			isNew = false;

		} else {

			isNew = true;
		}

		for (int i = 0; i < set_timers.length; i++) {
			set_timers[i] = GlobalData.set_air[i];
		}

		// set_timers has to be filled before findView, and the isNew/position fields before it
		// too, since findView and later sendSave depend on them.
		findView();

		initListener();

		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {

				CMD24_QueryTimer cmd24 = new CMD24_QueryTimer(device_id);

				// arg1 25 carries a CMD19_ServerAddTimerResult and arg1 35 carries a
				// CMD23_ServerDelTimerResult, as the casts show; any other value is ignored.
				switch (msg.arg1) {
				case 25:

					// The reply arrived, so the 3-second fallback that re-enables the save button
					// is cancelled and the button is enabled at once.
					TimerTaskHelper.getInstance().cancelControlTimer();
					title_delete.setEnabled(true);

					CMD19_ServerAddTimerResult cmd_addTimer = (CMD19_ServerAddTimerResult) msg.obj;
					if (cmd_addTimer.result) {
						// After a successful add, the device's timer list is queried again so that
						// the cached list picks up the new entry.
						PublicCmdHelper.getInstance().sendCmd(cmd24);

						onBackPressed();

					} else {

						Util.showToast(
								context,
								context.getResources().getString(
										R.string.add_fail));
						
						TimerTaskHelper.getInstance().cancelControlTimer();

					}

					break;

				case 35:

					CMD23_ServerDelTimerResult cmd_delTimingTask = (CMD23_ServerDelTimerResult) msg.obj;
					if (cmd_delTimingTask.result) {

						// 后台已经删除此任务
						// 更新定时

						for (TimerInfo info : timerList) {
							if (info.schedinfo.id
									.equals(cmd_delTimingTask.schedinfo.id)) {

								timerList.remove(info);

								GlobalData.timerMap.put(device_id, timerList);

								// Breaking right after remove stops the for-each loop before its
								// iterator is advanced over a changed list, which would throw
								// ConcurrentModificationException.
								break;
							}
						}

						onBackPressed();

					} else {
						Util.showToast(
								context,
								context.getResources().getString(
										R.string.delete_failed_please_delete));

					}

					break;

				default:
					break;

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// For an existing timer, leaving through the back icon also sends the modify command, so
		// any edits are saved without a separate button.
		case R.id.titie_left:
			if (isNew) {
				onBackPressed();

			} else {
				// 发送修改定时命令
				// 需要判断手机是否连接上服务器
				sendSave();
				onBackPressed();
			}

			break;

		case R.id.title_delete:
			if (isNew) {
				// 发送创建定时命令
				// 需要判断手机是否连接上服务器

				title_delete.setEnabled(false);

				sendSave();
				
				
				// If no add reply comes within 3000 ms, the button is enabled again; run posts the
				// change through runOnUiThread before it touches the view.
				TimerTaskHelper.getInstance().startControlTimer(
						new java.util.TimerTask() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										title_delete.setEnabled(true);
									}
								});
							}
						}, 3000);

			} else {

				// In edit mode this same title button deletes, but only after the user confirms;
				// the outcome arrives later through the arg1 35 callback.
				timerDialog = new Dialog(context, R.style.dialog);
				timerDialog.setContentView(R.layout.timer_delete_dialog);

				TextView timer_delete_cancle = (TextView) timerDialog
						.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm = (TextView) timerDialog
						.findViewById(R.id.timer_delete_confirm);

				TextView center_context = (TextView) timerDialog
						.findViewById(R.id.tv_prompt);

				timer_delete_cancle.setText(context.getResources().getString(
						R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(
						R.string.str_ok));
				center_context.setText(context.getResources().getString(
						R.string.is_del_timing));

				timer_delete_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						timerDialog.dismiss();
					}
				});

				timer_delete_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The delete command is sent only while connected; otherwise the er0
						// message is shown and the dialog is closed anyway.
						if (PublicCmdHelper.getInstance().isConnected()) {

							CMD22_DelTimer cmd_delTimer = new CMD22_DelTimer(
									timerInfo.schedinfo.id);

							PublicCmdHelper.getInstance()
									.sendCmd(cmd_delTimer);

						} else {
							Util.showToast(
									context,
									context.getResources().getString(
											R.string.er0));
						}

						timerDialog.dismiss();

					}

				});

				timerDialog.setCanceledOnTouchOutside(false);
				timerDialog.show();
			}

			break;

		// The switch sides only change isOn and the visuals; the flag reaches byte 13 only when
		// sendSave runs.
		case R.id.ll_timer_on:
			isOn = true;

			timer_on.setSelected(true);
			timer_off.setSelected(false);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);

			break;

		case R.id.ll_timer_off:
			isOn = false;

			timer_off.setSelected(true);
			timer_on.setSelected(false);
			ll_timer_switch_bg
					.setBackgroundResource(R.drawable.img_timerclose_bg);

			break;

		// Each weekday button flips its repeat_arr slot and its own selected state together, so
		// the two always agree.
		case R.id.repeat1:

			if (repeat_arr[1]) {
				btn_repeat1.setSelected(false);

				repeat_arr[1] = false;

			} else {

				btn_repeat1.setSelected(true);

				repeat_arr[1] = true;
			}

			break;

		case R.id.repeat2:

			if (repeat_arr[2]) {
				btn_repeat2.setSelected(false);

				repeat_arr[2] = false;

			} else {

				btn_repeat2.setSelected(true);

				repeat_arr[2] = true;
			}

			break;

		case R.id.repeat3:

			if (repeat_arr[3]) {
				btn_repeat3.setSelected(false);

				repeat_arr[3] = false;

			} else {

				btn_repeat3.setSelected(true);

				repeat_arr[3] = true;
			}

			break;

		case R.id.repeat4:

			if (repeat_arr[4]) {
				btn_repeat4.setSelected(false);

				repeat_arr[4] = false;

			} else {

				btn_repeat4.setSelected(true);

				repeat_arr[4] = true;
			}

			break;

		case R.id.repeat5:

			if (repeat_arr[5]) {
				btn_repeat5.setSelected(false);

				repeat_arr[5] = false;

			} else {

				btn_repeat5.setSelected(true);

				repeat_arr[5] = true;
			}

			break;

		case R.id.repeat6:

			if (repeat_arr[6]) {
				btn_repeat6.setSelected(false);

				repeat_arr[6] = false;

			} else {

				btn_repeat6.setSelected(true);

				repeat_arr[6] = true;

			}

			break;

		// Button 7 is Sunday and so uses index 0.
		case R.id.repeat7:

			if (repeat_arr[0]) {
				btn_repeat7.setSelected(false);

				repeat_arr[0] = false;

			} else {

				btn_repeat7.setSelected(true);

				repeat_arr[0] = true;
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Returns without sending when there is no server connection or no user info, because the
	 * offset conversion needs GlobalData.userInfo.
	 */
	private void sendSave() {
		if (!PublicCmdHelper.getInstance().isConnected()
				|| GlobalData.userInfo == null) {
			Util.showToast(context,
					context.getResources().getString(R.string.er0));

			return;
		}

		boolean isrepeated = false;

		List<Boolean> day = new ArrayList<Boolean>();

		// The wheel indexes are the displayed hour and minute, as setWheelView built the labels so
		// that index equals value.
		hour = hourView.getCurrentItem();
		minute = minuteView.getCurrentItem();

		boolean isHourAdd = false;

		// 展示的时候减offset,发送的时候加offset
		minute = minute + GlobalData.userInfo.offset;
		if (minute >= 60) {
			minute -= 60;
			hour++;

		}

		hour -= 8;

		if (hour < 0) {
			hour += 24;

			isHourAdd = true;

		}

		// isrepeated is true as soon as any day is picked; with no day picked, day holds seven
		// false values and the task is sent as not repeated.
		for (int i = 0; i < 7; i++) {
			if (repeat_arr[i]) {
				isrepeated = true;
				break;
			}
		}

		int timeSum = 0;

		if (repeat_arr[0]) {
			timeSum += 64;
		}

		if (repeat_arr[1]) {
			timeSum += 32;
		}

		if (repeat_arr[2]) {
			timeSum += 16;
		}

		if (repeat_arr[3]) {
			timeSum += 8;
		}

		if (repeat_arr[4]) {
			timeSum += 4;
		}

		if (repeat_arr[5]) {
			timeSum += 2;
		}

		if (repeat_arr[6]) {
			timeSum += 1;
		}

		// Sunday's bit is copied into bit 7 so that the left rotation carries it into bit 0
		// (Saturday), and every other day moves one day earlier; bits above 6 are never read.
		if (isHourAdd) {

			if (repeat_arr[0]) {
				timeSum += 128;
			}

			// 把byte循环左移1位
			timeSum = (timeSum >> 7) | (timeSum << 1);

			if (((timeSum >> 6) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

			if (((timeSum >> 5) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

			if (((timeSum >> 4) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

			if (((timeSum >> 3) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

			if (((timeSum >> 2) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

			if (((timeSum >> 1) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

			if (((timeSum >> 0) & 0x01) >= 1) {
				day.add(true);
			} else {
				day.add(false);
			}

		} else {

			// No midnight crossing, so day keeps the display order, Sunday first.
			for (int i = 0; i < 7; i++) {
				day.add(repeat_arr[i]);
			}
		}

		// Switching on turns a zero state into 33, whose bit 0 is set, and otherwise raises only
		// bit 0; switching off clears only bit 0, so the other bits of the state are kept.
		if (isOn) {
			if (on == 0) {
				on = 33;
			} else {
				if ((on & 0x01) == 0) {
					on++;
				}

			}
		} else {

			if (((on) & 0x01) >= 1) {
				on--;
			}

		}

		// Byte 12 is always cleared before sending.
		set_timers[13] = (byte) on;
		set_timers[12] = 0;

		// devdata is set on the copy that loadDevice makes, so device must be non-null by the time
		// it returns.
		loadDevice();
		
		device.devdata = Util.bytesToHexString(set_timers);

		// A new timer gets a fresh random UUID as its id and is sent with CMD18, while an existing
		// one keeps its id and is updated through CMD20.
		if (isNew) {

			String id = UUID.randomUUID().toString();

			task = new TimerTask(id, hour, minute, day, isrepeated, true);

			CMD18_AddTimerTask cmd_add_timer = new CMD18_AddTimerTask();
			cmd_add_timer.schedinfo = task;
			cmd_add_timer.ctrlinfo = device;

			PublicCmdHelper.getInstance().sendCmd(cmd_add_timer);

		} else {

			task.hour = hour;
			task.minute = minute;
			task.day = day;
			task.repeated = isrepeated;
			task.enabled = true;

			CMD20_ModifyTimer cmd_modifyTimer = new CMD20_ModifyTimer(task,
					device);

			PublicCmdHelper.getInstance().sendCmd(cmd_modifyTimer);
		}

	}

	@Override
	public void onBackPressed() {
		TimerTaskHelper.getInstance().cancelControlTimer();
		title_delete.setEnabled(true);
		super.onBackPressed();
	}

	/**
	 * The timer being edited is the entry at position in the cached list for device_id; when
	 * timerMap is null, only an empty list is made and timerInfo is left unset.
	 */
	private void initData() {

		if (GlobalData.timerMap != null) {
			timerList = GlobalData.timerMap.get(device_id);
			timerInfo = timerList.get(position);

		} else {

			timerList = new ArrayList<TimerInfo>();
		}
	}

	/**
	 * Finds the device whose id matches device_id in the shared list and stores a separate copy of
	 * it in device; if none matches, device keeps its previous value.
	 */
	private void loadDevice() {

		try {
			if (device_id != null) {

				// The shared list is locked for the whole scan, so the size and the get calls see
				// the same contents.
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							// 找到该设备: a copy, as the timer's state is set on its devdata,
							// not on the shared device.
							device = (TranDevice) ByteUtils.getGson().fromJson(ByteUtils.toJson(GlobalData.getInfos()
									.get(i)), Device.class);

							break;
						}
					}
				}
			} else {
				Util.showToast(
						context,
						context.getResources().getString(
								R.string.er113));
			}

		} catch (Exception e) {
			// Any failure, including the cast, is printed and ignored, which leaves device as it
			// was.
			e.printStackTrace();
		}

	}
}
