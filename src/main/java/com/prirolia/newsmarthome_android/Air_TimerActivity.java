/*
 * Lets the user create or edit a scheduled on/off action for one device, with extra temperature,
 * mode, fan speed and airflow settings for device types 5 and 10. onCreate chooses between a new
 * timer (a device_id extra, optionally with a spoken time and command) and an existing one (a data
 * array with the device id and the timer's index in GlobalData.timerMap). findView then fills the
 * wheels and the AirOperateView panel, whose callback keeps the mode, speed, airflow and repeat
 * arrays current. Saving converts the wheel time and repeat days into the stored form and sends an
 * add or modify command, the cancel button can send a delete, and the handler callback reacts to
 * add and delete results by updating the shared timer list and leaving the page.
 */
package com.prirolia.newsmarthome_android;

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
import com.prirolia.util.AirOperateView;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class Air_TimerActivity extends ParActivity implements View.OnClickListener { // 公用定时器页面

	private WheelView hourView;
	private WheelView minuteView;
	private WheelView wheel_1, wheel_2, wheel_3;
	private WheelView wheel_4;
	AirOperateView airOperateView;
	private String[] hourStr = new String[24];
	private String[] minuteStr = new String[60];
	private String device_id;
	private TextView timer_on, timer_off;
	private ImageView titie_left;
	private Calendar c = Calendar.getInstance();
	/**
	 * True when the page adds a timer, false when it edits the entry at position in the device's
	 * list in GlobalData.timerMap; every later choice between CMD18 and CMD20 depends on it.
	 */
	private boolean isNew;
	private TimerInfo timerInfo;
	private List<TimerInfo> timerList;
	private Device device;
	private Button btn_save, btn_cancel;
	private boolean isOn;
	/**
	 * hour and minute first hold the time shown on the wheels and are overwritten in sendSave with
	 * the stored time; current_temperature is set only through the AirOperateView callback.
	 */
	private int position, hour, minute, current_temperature;
	private LinearLayout layout_root;
	/**
	 * In edit mode this is the same TimerTask object held in GlobalData.timerMap, so the field
	 * writes in sendSave change that shared entry directly.
	 */
	TimerTask task;
	private LinearLayout ll_timer_switch_bg;
	private String time, content;
	/**
	 * isHourDe becomes true when converting a stored time to display time carries past midnight,
	 * so the displayed time falls on the day after the stored one.
	 */
	private boolean isVoice = false, isHourDe = false;

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in onResume and onPause under the same page name so the
		// analytics library can pair them.
		MobclickAgent.onPageStart("定时"); // 统计页面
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
		setContentView(R.layout.activity_common_time);

		// context must be set before initData_Device, which uses it for a toast when no device id
		// is known.
		context = this;
		// A device_id extra means a new timer; without it the caller passes "data" as {deviceId,
		// listIndex}, e.g. {"abc", "2"} edits the third timer of that device.
		device_id = getIntent().getStringExtra("device_id");
		if (device_id == null) {
			String[] data = getIntent().getExtras().getStringArray("data");

			device_id = data[0];
			position = Integer.parseInt(data[1]);
			isNew = false;
		} else {
			isNew = true;
			// Voice-created timers also carry time as "HH:MM" and the spoken command in content;
			// both are read in findView.
			isVoice = getIntent().getExtras().getBoolean("isVoice"); 
			time = getIntent().getExtras().getString("time");
			content = getIntent().getExtras().getString("content");
		}

		// Order matters: the device copy must exist before findView reads its type, and findView
		// must bind the views before initListener attaches to them.
		initData_Device();
		findView();
		initListener();

		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {

				// Built for every message but sent only after a successful add, to request the
				// device's timers again.
				CMD24_QueryTimer cmd24 = new CMD24_QueryTimer(device_id);
				switch (msg.arg1) {
				// A message with arg1 25 carries the CMD19 add result, as the cast shows; once a
				// reply arrives the 3-second re-enable task started on save is no longer needed.
				case 25:
					TimerTaskHelper.getInstance().cancelControlTimer();
					btn_save.setEnabled(true);
					CMD19_ServerAddTimerResult cmd19 = (CMD19_ServerAddTimerResult) msg.obj;
					if (cmd19.result) {
						// On success the page closes; on failure it stays open with save enabled
						// again.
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
				case 35: // 返回删除定时器结果
					CMD23_ServerDelTimerResult cmd23 = (CMD23_ServerDelTimerResult) msg.obj;
					if (cmd23.result) {
						// The deleted entry is matched by schedule id, removed from the local
						// list, and the list is stored back in GlobalData.timerMap; breaking right
						// after the removal keeps the for-each loop from going on over the list it
						// just changed.
						for (TimerInfo timerInfo : timerList) {
							if (timerInfo.schedinfo.id
									.equals(cmd23.schedinfo.id)) {
								timerList.remove(timerInfo);
								GlobalData.timerMap.put(device_id, timerList);
								break;
							}
						}
						onBackPressed();
					} else {
						Util.showToast(
								context,
								context.getResources()
										.getString(
												R.string.delete_failed_please_delete));
					}

					break;

				}
			}
		});

	}

	/**
	 * Loads the device's timer list and the entry at position; when GlobalData.timerMap is null it
	 * starts with an empty list instead.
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
	 * Finds the device with device_id in GlobalData.getInfos() while holding that list's lock and
	 * keeps a JSON round-trip copy in device; sendSave calls it again, so each save starts from
	 * the current shared device state. Any exception is printed and device keeps its previous
	 * value.
	 */
	private void initData_Device() {
		try {
			if (device_id != null) {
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
				Util.showToast(context,
						context.getResources().getString(R.string.er113));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views, then sets the starting time, the on/off selection and the device used by
	 * the settings panel, separately for the new and the edit case.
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
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_save = (Button) findViewById(R.id.btn_save);
		ll_timer_switch_bg = (LinearLayout) findViewById(R.id.ll_timer_switch_bg);
		layout_root = (LinearLayout) findViewById(R.id.layout_root);

		if (device != null) {
			// 如果设置定时的为组合控件，关闭按钮显示为"定时组合"
			if (device.type == 16) {
				timer_off.setText(context.getResources().getString(
						R.string.timed_combination));
			}
		}

		// A new timer without voice input starts at the current local time with "on" selected.
		if (isNew) {
			btn_cancel.setText(context.getResources().getString(
					R.string.str_cancel));
			task = new TimerTask();
			if (!isVoice) {
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
				isOn = true;
				timer_on.setSelected(true);
				timer_off.setSelected(false);
				ll_timer_switch_bg
						.setBackgroundResource(R.drawable.img_timeropen_bg);
			} else {
				// 语音添加定时器
				if (time != null) {
					// The voice time is read by fixed positions of "HH:MM": for "07:30" characters
					// 0-1 give 7 and characters 3-4 give 30.
					hour = Integer.parseInt("" + time.charAt(0)
							+ time.charAt(1));
					minute = Integer.parseInt("" + time.charAt(3)
							+ time.charAt(4));
				}
				// The localized "on" text is checked first, so it wins if both texts appear; if
				// neither appears, isOn keeps its default false and neither switch is selected.
				if (content != null
						&& content.contains(context.getResources().getString(
								R.string.on))) {
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg
							.setBackgroundResource(R.drawable.img_timeropen_bg);
				} else if (content != null
						&& content.contains(context.getResources().getString(
								R.string.off))) {
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg
							.setBackgroundResource(R.drawable.img_timerclose_bg);
				}
			}

			setWheelView(hour, minute);
		} else {
			initData();
			// Edit case: time and target state come from the stored entry, and device is replaced
			// by the entry's own ctrlinfo so the panel shows the saved settings.
			task = timerInfo.schedinfo;
			hour = task.hour;
			minute = task.minute;
			isHourDe = false;

			device = timerInfo.ctrlinfo;
			// For type 16 the state lives in two Power channels: channel 0 on means the "on"
			// choice, channel 1 on means the other; if neither is on, isOn stays false and neither
			// label is selected.
			if (device.type == 16) {
				if (device.power.get(0).on) {
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg
							.setBackgroundResource(R.drawable.img_timeropen_bg);
				} else if (device.power.get(1).on) {
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg
							.setBackgroundResource(R.drawable.img_timerclose_bg);
				}

			} else {
				if (device.isPower()) {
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

			// Converts the stored time to the displayed one by subtracting the user's minute
			// offset and adding 8 hours, wrapping once in each direction; e.g. stored 18:20 with
			// offset 0 shows as 02:20 and sets isHourDe. sendSave applies the inverse.
			minute -= GlobalData.userInfo.offset;
			if (minute < 0) {
				minute += 60;
				hour--;
			}
			hour += 8;
			if (hour >= 24) {
				hour = hour - 24;
				isHourDe = true;
			}
			setWheelView(hour, minute);
		}

		// The panel reports each change through this callback, the only writer of
		// current_temperature and of the four arrays that sendSave reads.
		airOperateView = new AirOperateView(context, layout_root,
				device.type, isNew, isHourDe, new AirOperateView.UpDataListener() {
					@Override
					public void CallBack(int temperature, boolean[] mode_arr,
							boolean[] speed_arr, boolean[] induced_arr,
							boolean[] repeat_arr) {
						current_temperature = temperature;
						Air_TimerActivity.this.mode_arr = mode_arr;
						Air_TimerActivity.this.speed_arr = speed_arr;
						Air_TimerActivity.this.induced_arr = induced_arr;
						Air_TimerActivity.this.repeat_arr = repeat_arr;
					}
				});

		// The panel gets the device, the stored entry (null for a new timer, since only the edit
		// path assigns timerInfo) and the current on/off choice.
		airOperateView.setDevice(device);
		airOperateView.setDatas(timerInfo);
		airOperateView.isOn(isOn);
		airOperateView.show();

	}

	private void initListener() {
		timer_on.setOnClickListener(this);
		timer_off.setOnClickListener(this);
		titie_left.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titie_left:
			onBackPressed();
			break;
		case R.id.btn_save:
			// A new timer waits for the CMD19 reply, so save is disabled and a 3-second task
			// re-enables it if no reply arrives; an edit is sent and the page closes without
			// waiting for a result.
			if (isNew) {
				btn_save.setEnabled(false);
				sendSave();
				TimerTaskHelper.getInstance().startControlTimer(
						new java.util.TimerTask() {

							@Override
							public void run() {
								// The task posts to the UI thread because the button may only be
								// changed there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btn_save.setEnabled(true);
									}
								});
							}
						}, 3000L);
			} else {
				sendSave();
				onBackPressed();
			}
			break;
		case R.id.timer_on:
			// Both labels, the panel and the background image are kept in step with isOn; the off
			// branch below mirrors this.
			isOn = true;
			timer_on.setSelected(true);
			timer_off.setSelected(false);
			airOperateView.isOn(isOn);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
			break;
		case R.id.timer_off:
			isOn = false;
			timer_off.setSelected(true);
			timer_on.setSelected(false);
			airOperateView.isOn(isOn);
			ll_timer_switch_bg
					.setBackgroundResource(R.drawable.img_timerclose_bg);
			break;
		case R.id.btn_cancel:
			// In edit mode this button deletes the timer after confirmation; CMD22 is sent only
			// while connected, and its result arrives in the handler's case 35.
			if (!isNew) {
				DialogWithOkAndCancel dialog = new DialogWithOkAndCancel(
						context,
						context.getResources().getString(R.string.tip),
						context.getResources().getString(
								R.string.is_del_timing),
						new DialogWithOkAndCancel.DelListener() {
							@Override
							public void callbacks() {
								CMD22_DelTimer cmd22_DelTimer;
								if (PublicCmdHelper.getInstance().isConnected()) {
									cmd22_DelTimer = new CMD22_DelTimer(
											timerInfo.schedinfo.id);
									PublicCmdHelper.getInstance().sendCmd(
											cmd22_DelTimer);
								} else {
									Util.showToast(context, context
											.getResources().getString(
													R.string.er0));
								}

							}
						});
				dialog.show();

			} else {
				onBackPressed();
			}
			break;
		}
	}

	/**
	 * Converts the wheel time and repeat days into the stored form and sends CMD18 for a new timer
	 * or CMD20 for an edit; without GlobalData.userInfo nothing is sent and an error toast shows.
	 */
	private void sendSave() {
		if (GlobalData.userInfo != null) {

			boolean isrepeated = false;
			List<Boolean> day = new ArrayList<Boolean>();
			hour = hourView.getCurrentItem();
			minute = minuteView.getCurrentItem();
			boolean isHourAdd = false;

			// Inverse of the display conversion in findView: add the minute offset, then subtract
			// 8 hours. E.g. wheel 03:10 with offset 0 gives 19:10 and sets isHourAdd, because the
			// stored time falls on the previous day.
			minute = minute + GlobalData.userInfo.offset;
			if (minute >= 60) {
				minute = minute - 60;
				hour++;
			}
			hour -= 8;
			if (hour < 0) {
				hour = hour + 24;
				isHourAdd = true;
			}

			// isrepeated is true when at least one of the seven days is selected.
			for (int i = 0; i < 7; i++) {
				if (repeat_arr[i]) {
					isrepeated = true;
					break;
				}
			}
			// Day index 0 maps to bit 0x40 down to index 6 at 0x01, so bit (6 - i) holds day i.
			byte timeSum = 0;
			if (repeat_arr[0]) {
				timeSum = (byte) (timeSum + 0x40);
			}
			if (repeat_arr[1]) {
				timeSum = (byte) (timeSum + 0x20);
			}
			if (repeat_arr[2]) {
				timeSum = (byte) (timeSum + 0x10);
			}
			if (repeat_arr[3]) {
				timeSum = (byte) (timeSum + 0x08);
			}
			if (repeat_arr[4]) {
				timeSum = (byte) (timeSum + 0x04);
			}
			if (repeat_arr[5]) {
				timeSum = (byte) (timeSum + 0x02);
			}
			if (repeat_arr[6]) {
				timeSum = (byte) (timeSum + 0x01);
			}

			// When the stored time is a day earlier, each repeat day moves one index down with
			// wraparound: day 0 is copied into bit 7 and the byte is rotated left by one, so bit 0
			// then holds day 0. E.g. only day 0 set: 0x40 plus 0x80 is 0xC0, which rotates to 0x81
			// and reads back as index 6 only.
			if (isHourAdd) {
				if (repeat_arr[0]) {
					timeSum = (byte) (timeSum + 0x80);
				}
				timeSum = (byte) ((timeSum << 1) | ((timeSum & 0xff) >> 7));

				// Bits 6 down to 0 are read back in order as day indexes 0 to 6; e.g. days 1 and 2
				// (0x30) rotate to 0x60, which reads as days 0 and 1.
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
				if ((timeSum >> 0 & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}

			} else {
				// Without a day shift the selection is copied unchanged.
				for (int i = 0; i < 7; i++) {
					day.add(repeat_arr[i]);
				}
			}

			// Empty list passed as the power list of the plain Device built for types other than 5
			// and 10.
			List<Power> power = new ArrayList<Power>();

			if (isNew) {
				// A new schedule gets a random UUID as its id and is created enabled.
				String id = UUID.randomUUID().toString();
				task = new TimerTask(id, hour, minute, day, isrepeated, true);
				initData_Device();
				CMD18_AddTimerTask cmd18_AddTimerTask = new CMD18_AddTimerTask();
				cmd18_AddTimerTask.schedinfo = task;
				// Types 5 and 10 carry full climate settings: in each array the last selected
				// index wins, e.g. mode_arr {F,T,F,T,F} gives mode 3, and an airflow choice also
				// sets mdirect to 0. If nothing is selected in an array, that field keeps the
				// copied device's value.
				if (device.type == 5) {
					AirType5Device airType5Device = (AirType5Device) device;
					device.setPower(isOn);
					airType5Device.temp = current_temperature;
					for (int i = 0; i < mode_arr.length; i++) {
						if (mode_arr[i])
							airType5Device.mode = i;
					}
					for (int i = 0; i < speed_arr.length; i++) {
						if (speed_arr[i])
							airType5Device.speed = i;
					}
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airType5Device.adirect = i;
							airType5Device.mdirect = 0;
						}
					}
					cmd18_AddTimerTask.ctrlinfo = airType5Device;
				} else if (device.type == 10) {
					AirTypeADevice airTypeADevice = (AirTypeADevice) device;
					device.setPower(isOn);
					airTypeADevice.temp = current_temperature;
					for (int i = 0; i < mode_arr.length; i++) {
						if (mode_arr[i])
							airTypeADevice.mode = i;
					}
					for (int i = 0; i < speed_arr.length; i++) {
						if (speed_arr[i])
							airTypeADevice.speed = i;
					}
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airTypeADevice.adirect = i;
							airTypeADevice.mdirect = 0;
						}
					}
					cmd18_AddTimerTask.ctrlinfo = airTypeADevice;
				} else {
					// Other types get a fresh Device with only identity fields; type 16 gets two
					// channels, (0 on, 1 off) for "on" or (0 off, 1 on) for the other choice, and
					// any other type uses setPower.
					Device ctrlinfo = new Device(device.id, device.pid,
							device.name, device.place, device.online, power);
					if (device.type == 16) {
						if (!isOn) {
							Power power1 = new Power(0, false);
							Power power2 = new Power(1, true);
							ctrlinfo.power.add(power1);
							ctrlinfo.power.add(power2);
						} else {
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
				PublicCmdHelper.getInstance().sendCmd(cmd18_AddTimerTask);

			} else {
				// The device is reloaded from the shared device list, so the stored ctrlinfo read
				// in findView is not what gets sent; the schedule fields are written onto task,
				// the entry held in GlobalData.timerMap.
				initData_Device();
				task.hour = hour;
				task.minute = minute;
				task.day = day;
				task.repeated = isrepeated;
				task.enabled = true;
				CMD20_ModifyTimer cmd20_ModifyTimer = new CMD20_ModifyTimer();
				if (device.type == 16) {
					if (!isOn) {
						// A type 16 device with two channels has them set in place; any other
						// channel count is replaced by a fresh two-entry list with the same on/off
						// pattern used for a new timer.
						if (device.power.size() == 2) {
							device.power.get(1).on = true;
							device.power.get(0).on = false;
						} else {
							Power power1 = new Power(0, false);
							Power power2 = new Power(1, true);
							List<Power> powers = new ArrayList<Power>();
							powers.add(power1);
							powers.add(power2);
							device.power = powers;
						}
					} else {
						if (device.power.size() == 2) {
							device.power.get(0).on = true;
							device.power.get(1).on = false;
						} else {
							Power power1 = new Power(0, true);
							Power power2 = new Power(1, false);
							List<Power> powers = new ArrayList<Power>();
							powers.add(power1);
							powers.add(power2);
							device.power = powers;
						}
					}
					cmd20_ModifyTimer = new CMD20_ModifyTimer(task, device);
				} else if (device.type == 5) {
					AirType5Device airType5Device = (AirType5Device) device;
					airType5Device.setPower(isOn);
					airType5Device.temp = current_temperature;
					for (int i = 0; i < mode_arr.length; i++) {
						if (mode_arr[i])
							airType5Device.mode = i;
					}
					for (int i = 0; i < speed_arr.length; i++) {
						if (speed_arr[i])
							airType5Device.speed = i;
					}
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airType5Device.adirect = i;
							airType5Device.mdirect = 0;
						}
					}
					cmd20_ModifyTimer = new CMD20_ModifyTimer(task,
							airType5Device);

				} else if (device.type == 10) {

					AirTypeADevice airTypeADevice = (AirTypeADevice) device;
					airTypeADevice.setPower(isOn);
					airTypeADevice.temp = current_temperature;
					for (int i = 0; i < mode_arr.length; i++) {
						if (mode_arr[i])
							airTypeADevice.mode = i;
					}
					for (int i = 0; i < speed_arr.length; i++) {
						if (speed_arr[i])
							airTypeADevice.speed = i;
					}
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airTypeADevice.adirect = i;
							airTypeADevice.mdirect = 0;
						}
					}
					cmd20_ModifyTimer = new CMD20_ModifyTimer(task,
							airTypeADevice);
				} else {
					device.setPower(isOn);
					cmd20_ModifyTimer = new CMD20_ModifyTimer(task, device);
				}

				// Sent without waiting for a reply; onClick closes the page right after.
				PublicCmdHelper.getInstance().sendCmd(cmd20_ModifyTimer);
			}
		} else {
			Util.showToast(context,
					context.getResources().getString(R.string.er0));
		}

	}

	// 设置小时时间
	private void setWheelView(int hour, int minute) {
		// Zero-padded labels "00"-"23" and "00"-"59" keep each wheel index equal to its value, so
		// setCurrentItem and getCurrentItem pass hours and minutes directly; the four other wheels
		// get a single blank item each.
		for (int i = 0; i < hourStr.length; i++) {
			if (i < 10) {
				hourStr[i] = "0" + i;
			} else {
				hourStr[i] = "" + i;
			}
		}
		for (int j = 0; j < minuteStr.length; j++) {
			if (j < 10) {
				minuteStr[j] = "0" + j;
			} else {
				minuteStr[j] = "" + j;
			}
		}
		hourView.setViewAdapter(new ArrayWheelAdapter<String>(this, hourStr));
		minuteView.setViewAdapter(new ArrayWheelAdapter<String>(this, minuteStr));

		wheel_1.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[] { "" }));
		wheel_2.setViewAdapter(new ArrayWheelAdapter<String>(this,new String[] { "" }));
		wheel_3.setViewAdapter(new ArrayWheelAdapter<String>(this,new String[] { "" }));
		wheel_4.setViewAdapter(new ArrayWheelAdapter<String>(this,new String[] { "" }));

		hourView.setVisibleItems(6);
		minuteView.setVisibleItems(6);
		wheel_1.setVisibleItems(6);
		wheel_2.setVisibleItems(6);
		wheel_3.setVisibleItems(6);
		wheel_4.setVisibleItems(6);

		// Only the hour and minute wheels wrap around, e.g. from 23 back to 00.
		hourView.setCyclic(true);
		minuteView.setCyclic(true);
		hourView.setCurrentItem(hour);
		minuteView.setCurrentItem(minute);

	}

	/**
	 * Latest selections from the AirOperateView callback, which replaces these arrays; sendSave
	 * reads them by index, with repeat_arr holding one flag for each day index 0 to 6.
	 */
	boolean[] mode_arr = new boolean[5];
	boolean[] speed_arr = new boolean[4];
	boolean[] induced_arr = new boolean[2];
	private boolean[] repeat_arr = new boolean[7];

	@Override
	public void onBackPressed() {
		// Cancelling here keeps a pending 3-second re-enable task from running after the page
		// closes; the button is re-enabled directly instead.
		TimerTaskHelper.getInstance().cancelControlTimer();
		btn_save.setEnabled(true);
		super.onBackPressed();
	}
}
