/*
 * Lets the user create a timer for one device, or edit or delete an existing one, by choosing a
 * time on two wheels, an on or off action and the repeat days. onCreate picks the mode from the
 * intent and loads a copy of the device. findView then fills the screen, either from defaults and
 * voice extras or from the stored timer in GlobalData.timerMap. sendSave converts the shown time
 * back by shifting minutes by GlobalData.userInfo.offset and hours by 8, rotating the repeat days
 * when the hour wraps, and sends an add or modify command. Add and delete replies come back
 * through the handler callback, which updates the shared timer list and closes the screen.
 */
package com.prirolia.newsmarthome_android;

import android.app.Dialog;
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
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 单次定时界面
 */
public class SingletimerEditorActivity extends ParActivity implements android.view.View.OnClickListener {
	/**
	 * In this class hourView and hourStr hold the hour (00-23) and minuteView and minuteStr
	 * hold the minute (00-59).
	 */
	private WheelView minuteView;
	private Button btn_repeat1, btn_repeat2, btn_repeat3, btn_repeat4, btn_repeat5, btn_repeat6, btn_repeat7, btn_cancel,
			btn_save;
	private Device device;
	/**
	 * Hold the wheel time after findView and the converted stored time after sendSave; both
	 * meanings share these fields.
	 */
	private int hour, minute;
	TimerTask task;
	private TimerInfo timerInfo;
	private String device_id;
	/**
	 * isNew is true when the intent carries device_id (create mode); isOn is the chosen action, on
	 * or off.
	 */
	private boolean isNew, isOn;
	private WheelView hourView;
	private String hourStr[] = new String[24];
	private String minuteStr[] = new String[60];
	private TextView timer_on, timer_off;
	/**
	 * Repeat days in stored order: index 0 belongs to btn_repeat7, and indexes 1 to 6 belong to
	 * btn_repeat1 to btn_repeat6.
	 */
	private boolean[] repeat_arr = new boolean[7];
	private ImageView titie_left;
	private LinearLayout ll_timer_on, ll_timer_off;
	private List<TimerInfo> timerList;
	private Dialog timerDialog;
	/**
	 * Index into the device's timer list, parsed from the second entry of the data extra.
	 */
	private int position;
	/**
	 * Captured when the activity object is created, so a new timer starts at that hour and minute.
	 */
	private Calendar c = Calendar.getInstance();
	private WheelView wheel_1, wheel_2, wheel_3, wheel_4;
	private boolean isVoice = false;
	private String time, content;
	private LinearLayout ll_timer_switch_bg;

	@Override
	public void onResume() {
		super.onResume();
		// Page start and page end use the same page name so the analytics library can pair them.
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

		// A device_id extra means create mode; otherwise the data extra holds the device id and
		// the list position as strings, e.g. {"abc", "2"} edits entry 2.
		device_id = getIntent().getStringExtra("device_id");
		if (device_id == null) {
			String[] data = getIntent().getExtras().getStringArray("data");
			device_id = data[0];
			position = Integer.parseInt(data[1]);
			isNew = false;
		} else {
			isNew = true;
			// Voice extras carry a preset time and text that findView parses.
			isVoice = getIntent().getExtras().getBoolean("isVoice");
			time = getIntent().getExtras().getString("time");
			content = getIntent().getExtras().getString("content");
		}

		// loadDevice must run before findView, which reads device.type, and findView before
		// initListener, which needs the views it looks up.
		loadDevice();
		findView();
		initListener();

		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner() {
			@Override
			public void viewOperator(Message msg) {
				// Built for every message but only sent after a successful add, to refresh the
				// timer list.
				CMD24_QueryTimer cmd24 = new CMD24_QueryTimer(device_id);
				switch (msg.arg1) {
				// Reply to the add command: whatever the result, the 3 second re-enable task is
				// cancelled and save is enabled again.
				case 25:
					TimerTaskHelper.getInstance().cancelControlTimer();
					btn_save.setEnabled(true);
					CMD19_ServerAddTimerResult cmd19 = (CMD19_ServerAddTimerResult) msg.obj;
					if (cmd19.result == true) {
						PublicCmdHelper.getInstance().sendCmd(cmd24);
						onBackPressed();
					} else {
						Util.showToast(context, context.getResources().getString(R.string.add_fail));
						TimerTaskHelper.getInstance().cancelControlTimer();
					}
					break;
				case 35:
					CMD23_ServerDelTimerResult cmd23 = (CMD23_ServerDelTimerResult) msg.obj;
					if (cmd23.result) {
						// The loop breaks right after remove, because iterating on after removing
						// from a fail-fast list such as ArrayList throws
						// ConcurrentModificationException.
						for (TimerInfo timerInfo : timerList) {
							if (timerInfo.schedinfo.id.equals(cmd23.schedinfo.id)) {
								timerList.remove(timerInfo);
								// The shortened list is stored back under the same device id.
								GlobalData.timerMap.put(device_id, timerList);
								break;
							}
						}
						onBackPressed();
					} else {
						Util.showToast(context, context.getResources().getString(R.string.delete_failed_please_delete));
					}
					break;
				}
			}
		});
	}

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
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_save = (Button) findViewById(R.id.btn_save);
		ll_timer_on = (LinearLayout) findViewById(R.id.ll_timer_on);
		ll_timer_off = (LinearLayout) findViewById(R.id.ll_timer_off);
		btn_repeat1 = (Button) findViewById(R.id.repeat1);
		btn_repeat2 = (Button) findViewById(R.id.repeat2);
		btn_repeat3 = (Button) findViewById(R.id.repeat3);
		btn_repeat4 = (Button) findViewById(R.id.repeat4);
		btn_repeat5 = (Button) findViewById(R.id.repeat5);
		btn_repeat6 = (Button) findViewById(R.id.repeat6);
		btn_repeat7 = (Button) findViewById(R.id.repeat7);
		ll_timer_switch_bg=(LinearLayout) findViewById(R.id.ll_timer_switch_bg);

		// 设备类型为16时 替换关闭项的文字
		if(device!=null && device.type==16){
			timer_off.setText(context.getResources().getString(R.string.timed_combination));
		}
		
		if (isNew) {
			btn_cancel.setText(context.getResources().getString(R.string.str_cancel));
			// A new timer starts as an empty task; sendSave replaces it with one that has a fresh
			// id.
			task = new TimerTask();
			if (!isVoice) {
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
				isOn = true;
				timer_on.setSelected(true);
				timer_off.setSelected(false);
				ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
			} else {
				if (time != null) {
					// Expects time as two-digit hour and minute fields around one separator, e.g.
					// "07:30" gives hour 7 and minute 30; the character at index 2 is skipped.
					hour = Integer.parseInt("" + time.charAt(0) + time.charAt(1));
					minute = Integer.parseInt("" + time.charAt(3) + time.charAt(4));
				}
				// If content contains neither the on nor the off text, isOn stays false and
				// neither option is selected.
				if (content != null && content.contains(context.getResources().getString(R.string.on))) {
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
				} else if (content != null && content.contains(context.getResources().getString(R.string.off))) {
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
				}
			}

			setWheelView(hour, minute);
		} else {
			initData();
			// task is the same object as the stored entry, so sendSave edits the entry in the
			// shared list in place.
			task = timerInfo.schedinfo;
			hour = task.hour;
			minute = task.minute;
			boolean isHourDe = false;

			device = timerInfo.ctrlinfo;
			// 设备类型为16时 按两路电源的状态判断开关
			if(device.type==16){
				if (device.power.get(0).on) {
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
				} else if (device.power.get(1).on) {
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
				} 
			}else {
				if (device.isPower()) {
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
				} else {
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
				}
			}
			
			// Converts the stored time to the shown time by subtracting offset minutes and adding
			// 8 hours. E.g. stored 21:10 with offset 0 becomes 29:10, wraps to 05:10, and sets
			// isHourDe because the hour passed 23.
			minute = minute - GlobalData.userInfo.offset;
			if (minute < 0) {
				minute = minute + 60;
				hour = hour - 1;
			}
			hour = hour + 8;
			if (hour >= 24) {
				hour = hour - 24;
				isHourDe = true;
			}

			setWheelView(hour, minute);

			if (task.repeated) {
				// Packs the days into bits: day 0 is bit 6 (64), down to day 6 at bit 0 (1).
				byte timeSum = 0;
				if (task.day.get(0)) {
					timeSum += 64;
				}
				if (task.day.get(1)) {
					timeSum += 32;
				}
				if (task.day.get(2)) {
					timeSum += 16;
				}
				if (task.day.get(3)) {
					timeSum += 8;
				}
				if (task.day.get(4)) {
					timeSum += 4;
				}
				if (task.day.get(5)) {
					timeSum += 2;
				}
				if (task.day.get(6)) {
					timeSum += 1;
				}
				if (isHourDe) {
					// Copying day 6 into bit 7 lets the rotate right carry it into bit 6, so each
					// day moves one index forward and day 6 wraps to index 0. E.g. only day 6 set:
					// 1 + 128 gives 10000001, rotated to 11000000, of which only bit 6 is read, so
					// only repeat_arr[0] and btn_repeat7 are set.
					if (task.day.get(6)) {
						timeSum += 128;
					}
					timeSum = (byte) ((timeSum >> 1) | (timeSum << 7));
					if (((timeSum >> 6) & 1) >= 1) {
						repeat_arr[0] = true;
						btn_repeat7.setSelected(true);
					}
					if (((timeSum >> 5) & 1) >= 1) {
						repeat_arr[1] = true;
						btn_repeat1.setSelected(true);
					}
					if (((timeSum >> 4) & 1) >= 1) {
						repeat_arr[2] = true;
						btn_repeat2.setSelected(true);
					}
					if (((timeSum >> 3) & 1) >= 1) {
						repeat_arr[3] = true;
						btn_repeat3.setSelected(true);
					}
					if (((timeSum >> 2) & 1) >= 1) {
						repeat_arr[4] = true;
						btn_repeat4.setSelected(true);
					}
					if (((timeSum >> 1) & 1) >= 1) {
						repeat_arr[5] = true;
						btn_repeat5.setSelected(true);
					}
					if (((timeSum >> 0) & 1) >= 1) {
						repeat_arr[6] = true;
						btn_repeat6.setSelected(true);
					}
				} else {
					// No wrap: each stored day maps straight to the same repeat_arr index.
					if (task.day.get(0)) {
						repeat_arr[0] = true;
						btn_repeat7.setSelected(true);
					}
					if (task.day.get(1)) {
						repeat_arr[1] = true;
						btn_repeat1.setSelected(true);
					}
					if (task.day.get(2)) {
						repeat_arr[2] = true;
						btn_repeat2.setSelected(true);
					}
					if (task.day.get(3)) {
						repeat_arr[3] = true;
						btn_repeat3.setSelected(true);
					}
					if (task.day.get(4)) {
						repeat_arr[4] = true;
						btn_repeat4.setSelected(true);
					}
					if (task.day.get(5)) {
						repeat_arr[5] = true;
						btn_repeat5.setSelected(true);
					}
					if (task.day.get(6)) {
						repeat_arr[6] = true;
						btn_repeat6.setSelected(true);
					}
				}
			}
		}
	}

	private void setWheelView(int hour, int minute) {
		// Labels are zero-padded and indexed by value, so item 7 reads "07" and setCurrentItem can
		// take the hour or minute directly.
		for (int i = 0; i < hourStr.length; i++) {
			hourStr[i] = (i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i < minuteStr.length; i++) {
			minuteStr[i] = (i < 10 ? "0" + i : "" + i);
		}

		hourView.setViewAdapter(new ArrayWheelAdapter<String>(this, hourStr));
		minuteView.setViewAdapter(new ArrayWheelAdapter<String>(this, minuteStr));

		// The four extra wheels each show a single blank item.
		wheel_1.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[] { "" }));
		wheel_2.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[] { "" }));
		wheel_3.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[] { "" }));
		wheel_4.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[] { "" }));

		hourView.setVisibleItems(6);// Number of visible items
		minuteView.setVisibleItems(6);

		wheel_1.setVisibleItems(6);
		wheel_2.setVisibleItems(6);
		wheel_3.setVisibleItems(6);
		wheel_4.setVisibleItems(6);

		// Cyclic, so scrolling past 23 or 59 wraps to 00.
		hourView.setCyclic(true); // Cyclic scrolling
		minuteView.setCyclic(true);

		hourView.setCurrentItem(hour);// Set the currently displayed item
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
		ll_timer_on.setOnClickListener(this);
		ll_timer_off.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.titie_left:
			onBackPressed();
			break;
		case R.id.btn_save:
			// In create mode the button stays disabled until the add reply arrives or 3000 ms
			// pass, so the add command cannot be sent again meanwhile.
			if (isNew) {
				btn_save.setEnabled(false);
				sendSave();
				TimerTaskHelper.getInstance().startControlTimer(new java.util.TimerTask() {
					@Override
					public void run() {
						// The timer task may run off the UI thread, so the view change is posted
						// through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_save.setEnabled(true);
							}
						});
					}
				}, 3000);
			} else {
				// Edits leave the screen at once without waiting for a reply.
				sendSave();
				onBackPressed();
			}
			break;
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
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
			break;
		case R.id.repeat1:
			// Each repeat button toggles its own repeat_arr slot and its selected state; see
			// repeat_arr for the index mapping.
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
		case R.id.repeat7:
			if (repeat_arr[0]) {
				btn_repeat7.setSelected(false);
				repeat_arr[0] = false;
			} else {
				btn_repeat7.setSelected(true);
				repeat_arr[0] = true;
			}
			break;
		case R.id.btn_cancel:
			// Existing timers are deleted after a confirmation dialog; in create mode the button
			// only leaves the screen.
			if (!isNew) {
				timerDialog = new Dialog(context, R.style.dialog);
				timerDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle, timer_delete_confirm, center_context;

				timer_delete_cancle = (TextView) timerDialog.findViewById(R.id.timer_delete_cancle);
				timer_delete_confirm = (TextView) timerDialog.findViewById(R.id.timer_delete_confirm);
				center_context = (TextView) timerDialog.findViewById(R.id.tv_prompt);

				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				center_context.setText(context.getResources().getString(R.string.is_del_timing));

				timer_delete_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						timerDialog.dismiss();
					}
				});

				timer_delete_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The delete result arrives later as handler case 35, which removes the
						// entry and closes the screen; when offline only a toast is shown and the
						// screen stays open.
						if (PublicCmdHelper.getInstance().isConnected()) {
							CMD22_DelTimer cmd22_DelTimer = new CMD22_DelTimer(timerInfo.schedinfo.id);
							PublicCmdHelper.getInstance().sendCmd(cmd22_DelTimer);
						} else {
							Util.showToast(context, context.getResources().getString(R.string.er0));
						}
						timerDialog.dismiss();
					}
				});

				timerDialog.setCanceledOnTouchOutside(false);
				timerDialog.show();
			} else {
				onBackPressed();
			}
			break;
		}
	}

	/**
	 * 保存
	 */
	private void sendSave() {
		// userInfo supplies the minute offset; without it nothing is sent and an error toast is
		// shown.
		if (GlobalData.userInfo != null) {
			boolean isrepeated = false;
			List<Boolean> day = new ArrayList<Boolean>();
			boolean isHourAdd = false;
			int i = 0;

			hour = hourView.getCurrentItem();
			minute = minuteView.getCurrentItem();

			// Reverse of the load conversion: add offset minutes, then subtract 8 hours. E.g.
			// shown 05:10 with offset 0 gives hour -3, which wraps to 21:10 and sets isHourAdd.
			minute = minute + GlobalData.userInfo.offset;
			if (minute >= 60) {
				minute = minute - 60;
				hour = hour + 1;
			}
			hour = hour - 8;
			if (hour < 0) {
				hour = hour + 24;
				isHourAdd = true;
			}

			// day
			for (i = 0; i < 7; i++) {
				if (repeat_arr[i]) {
					isrepeated = true;
					break;
				}
			}

			// Same bit layout as in findView: repeat_arr[0] is 64, down to repeat_arr[6] at 1.
			byte timeSum = 0;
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
			if (isHourAdd) {
				// Copying repeat_arr[0] into bit 7 lets the rotate left carry it into bit 0, so
				// each day moves one index back and day 0 wraps to day 6. E.g. only btn_repeat1
				// (repeat_arr[1]) set: 32 becomes 64, so day 0 is sent; this undoes the rotation
				// done on load.
				if (repeat_arr[0]) {
					timeSum += 128;
				}
				timeSum = (byte) ((timeSum << 1) | ((timeSum & 0xff) >> 7));
				if (((timeSum >> 6) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				if (((timeSum >> 5) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				if (((timeSum >> 4) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				if (((timeSum >> 3) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				if (((timeSum >> 2) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				if (((timeSum >> 1) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				if (((timeSum >> 0) & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
			} else {
				// Without a wrap the days are sent in the order shown.
				for (i = 0; i < 7; i++) {
					day.add(repeat_arr[i]);
				}
			}

			List<Power> power = new ArrayList<Power>();
			if (isNew) {
				// A new task gets a random UUID as its id and is always sent enabled.
				String id = UUID.randomUUID().toString();
				task = new TimerTask(id, hour, minute, day, isrepeated, true);
				// The device is looked up again from the global list so the command uses its
				// current state.
				loadDevice();
				CMD18_AddTimerTask cmd18_AddTimerTask = new CMD18_AddTimerTask();
				cmd18_AddTimerTask.schedinfo = task;

				// Types 5 and 10 send the whole looked-up copy with its power set; other types
				// send a new Device built from the basic fields and the empty power list.
				if (device.type == 5) {
					AirType5Device airType5Device = ((AirType5Device) device);
					device.setPower(isOn);
					cmd18_AddTimerTask.ctrlinfo = airType5Device;
				} else if (device.type == 10) {
					AirTypeADevice airTypeADevice = ((AirTypeADevice) device);
					device.setPower(isOn);
					cmd18_AddTimerTask.ctrlinfo = airTypeADevice;
				} else {
					Device ctrlinfo = new Device(device.id, device.pid, device.name, device.place, device.online, power);
					// 设备类型为16时 用两路电源表示开关
					if (device.type == 16) {
						if (!isOn) {
							//关 
							Power power1 = new Power(0, false);
							Power power2 = new Power(1, true);
							ctrlinfo.power.add(power1);
							ctrlinfo.power.add(power2);
						} else {
							// 开
							Power power1 = new Power(0, true);
							Power power2 = new Power(1, false);
							ctrlinfo.power.add(power1);
							ctrlinfo.power.add(power2);
						}
						
					} else {
						ctrlinfo.setPower(isOn);
					}

					cmd18_AddTimerTask.ctrlinfo = ctrlinfo;
				}

				// The reply is handled in the callback as case 25.
				PublicCmdHelper.getInstance().sendCmd(cmd18_AddTimerTask);
			} else {
				loadDevice();
				// The timer's own control info is edited, not the shared device object.
				device = timerInfo.ctrlinfo;
				// Because task is timerInfo.schedinfo, these writes change the stored entry before
				// the modify command is sent.
				task.hour = hour;
				task.minute = minute;
				task.day = day;
				task.repeated = isrepeated;
				task.enabled = true;
				
				// 设备类型为16时 编辑原有的两路电源
				if(device.type==16){
					if (!isOn) {
						// 关
						if (device.power.size() == 2) {
							device.power.get(1).on = true;
							device.power.get(0).on = false;
						} else {
							Power power1 = new Power(0, false);
							Power power2 = new Power(1, true);
							List<Power> list=new ArrayList<Power>();
							list.add(power1);
							list.add(power2);
							device.power=list;
						}
					} else {
						// 开
						if (device.power.size() == 2) {
							device.power.get(0).on = true;
							device.power.get(1).on = false;
						} else {
							Power power1 = new Power(0, true);
							Power power2 = new Power(1, false);
							List<Power> list=new ArrayList<Power>();
							list.add(power1);
							list.add(power2);
							device.power=list;
						}

					}
					
				}else {
					device.setPower(isOn);
				}
				
				// Sent without a connection check; the caller leaves the screen right after.
				CMD20_ModifyTimer cmd20_ModifyTimer = new CMD20_ModifyTimer(task, device);
				PublicCmdHelper.getInstance().sendCmd(cmd20_ModifyTimer);
			}
		} else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Only reached in edit mode; position picks the entry from the device's list.
		if (GlobalData.timerMap != null) {
			timerList = GlobalData.timerMap.get(device_id);
			timerInfo = timerList.get(position);
		} else {
			timerList = new ArrayList<TimerInfo>();
		}
	}

	private void loadDevice() {
		try {
			// Without an id nothing is looked up, device keeps its previous value, and an error
			// toast is shown.
			if (device_id != null) {
				// Holds the lock on the shared device list while scanning it; the first entry with
				// a matching id is copied through a JSON round trip, and with no match device is
				// left unchanged.
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							// A copy: the timer's state is set on it, not on the shared device.
							device = ByteUtils.getGson().fromJson(ByteUtils.toJson(GlobalData.getInfos().get(i)), Device.class);
							break;
						}
					}
				}
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er113));
			}
		} catch (Exception e) {
			// Any failure is only logged; device keeps its previous value, which is null on the
			// first call.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Every exit, including the one after a save, cancels the pending re-enable task and
		// re-enables save directly.
		TimerTaskHelper.getInstance().cancelControlTimer();
		btn_save.setEnabled(true);
		super.onBackPressed();
	}

}
