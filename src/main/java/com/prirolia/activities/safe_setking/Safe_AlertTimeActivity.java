/*
 * Lets the user create, edit or delete one alarm time window on a door-lock device, using hour and
 * minute wheels that edit either the start or the end time. The activity finds the device by id in
 * the shared device list, turns any stored window back into the displayed time, and keeps the
 * chosen values in four int fields. Saving shifts those values by the user's minute offset and a
 * fixed eight hours, writes them into the device's alarm list, and sends the whole device to the
 * server. The activity closes only when the server's result message comes back.
 */
package com.prirolia.activities.safe_setking;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD12_ModifyDevice;
import com.prirolia.protocol.cmd.server.CMD13_ServerModifyDeviceResult;
import com.prirolia.protocol.object.device.AlarmConfig;
import com.prirolia.protocol.object.device.LockDoorDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class Safe_AlertTimeActivity extends ParActivity {

	private ImageView backIM;
	private TextView titleT, startET, endET;
	private Button saveB, deleteB;

	/**
	 * Device record taken from the shared list; alarm edits change it in place, and the whole
	 * object is sent in each modify command.
	 */
	private LockDoorDevice device;
	private String device_id;

	/**
	 * Start and end values as shown to the user (before the save-time shift), written by the wheel
	 * listeners and read when saving.
	 */
	private int startHour;
	private int startMinute;

	private int endHour;
	private int endMinute;
	
	private WheelView hourView; // 时
	private WheelView minuteView; // 分

	private WheelView wheel_1;
	private WheelView wheel_2;
	private WheelView wheel_3;
	private WheelView wheel_4;

	private String[] hourStr = new String[24];
	private String[] minuteStr = new String[60];

	/**
	 * Index into device.alarmconfig; -1 means a new window is being created.
	 */
	private int alarmPos = -1;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("编辑报警时间段");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("编辑报警时间段");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editalerttime);
		// Both extras are read before findViews, because findViews uses alarmPos to hide the
		// delete button.
		device_id = getIntent().getStringExtra("device_id");
		alarmPos = getIntent().getIntExtra("alarm_pos", -1);
		findViews();
		initData();
		initEvent();
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				// server's modify-device result
				case 19: {
					CMD13_ServerModifyDeviceResult cmd13 = (CMD13_ServerModifyDeviceResult) msg.obj;
					// Replaces the local device with the status the server returned, so later
					// reads see the server's copy.
					device = (LockDoorDevice) cmd13.status;
					finish();
					break;
				}
				}
			}

		});

	}

	public void initData() {
		if (device_id != null) {
			// Locks the shared list while searching it; if no entry matches, device stays null.
			synchronized (GlobalData.getInfos()) {
				for (int i = 0; i < GlobalData.getInfos().size(); i++) {
					if (GlobalData.getInfos().get(i).id.equals(device_id)) {
						device = (LockDoorDevice) GlobalData.getInfos().get(i);
						break;
					}
				}
			}
			timeHourMinute();
		} else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}
	}

	private void findViews() {
		backIM = (ImageView) findViewById(R.id.img_backIM);
		titleT = (TextView) findViewById(R.id.titleTV);
		titleT.setText(context.getResources().getString(R.string.setting_alarm));
		startET = (TextView) findViewById(R.id.startET);
		// Start starts out selected, so the wheels edit the start time until the end label is
		// tapped.
		startET.setSelected(true);
		endET = (TextView) findViewById(R.id.endET);
		hourView = (WheelView) findViewById(R.id.id_minute);
		minuteView = (WheelView) findViewById(R.id.id_second);
		wheel_1 = (WheelView) findViewById(R.id.id_1);
		wheel_2 = (WheelView) findViewById(R.id.id_2);
		wheel_3 = (WheelView) findViewById(R.id.id_3);
		wheel_4 = (WheelView) findViewById(R.id.id_4);
		saveB = (Button) findViewById(R.id.alertSaveB);
		deleteB = (Button) findViewById(R.id.alertdeleteB);

		// A new window has nothing to delete yet.
		if (alarmPos == -1) {
			deleteB.setVisibility(View.GONE);
		}
	}

	public void initEvent() {
		backIM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		startET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startET.setSelected(true);
				endET.setSelected(false);
			}
		});

		endET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startET.setSelected(false);
				endET.setSelected(true);
			}
		});

		// Whichever label is selected decides which pair of fields changes; the other wheel's
		// current item fills in the other half. The result is shown zero-padded, for example hour
		// 7 and minute 5 give "07:05".
		hourView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (startET.isSelected()) {
					startHour = newValue;
					startMinute = minuteView.getCurrentItem();
					String startS;
					String endS;
					if (startHour < 10) {
						startS = "0" + startHour;
					} else {
						startS = "" + startHour;
					}
					if (startMinute < 10) {
						endS = "0" + startMinute;
					} else {
						endS = "" + startMinute;
					}
					startET.setText(startS + ":" + endS);
				} else {
					endHour = newValue;
					endMinute = minuteView.getCurrentItem();
					String startS;
					String endS;
					if (endHour < 10) {
						startS = "0" + endHour;
					} else {
						startS = "" + endHour;
					}
					if (endMinute < 10) {
						endS = "0" + endMinute;
					} else {
						endS = "" + endMinute;
					}
					endET.setText(startS + ":" + endS);
				}
			}
		});

		minuteView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (startET.isSelected()) {
					startMinute = newValue;
					startHour = hourView.getCurrentItem();
					String startS;
					String endS;
					if (startHour < 10) {
						startS = "0" + startHour;
					} else {
						startS = "" + startHour;
					}
					if (startMinute < 10) {
						endS = "0" + startMinute;
					} else {
						endS = "" + startMinute;
					}
					startET.setText(startS + ":" + endS);
				} else {
					endMinute = newValue;
					endHour = hourView.getCurrentItem();
					String startS;
					String endS;
					if (endHour < 10) {
						startS = "0" + endHour;
					} else {
						startS = "" + endHour;
					}
					if (endMinute < 10) {
						endS = "0" + endMinute;
					} else {
						endS = "" + endMinute;
					}
					endET.setText(startS + ":" + endS);
				}
			}
		});

		saveB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies the fields into locals so the shift below does not change the displayed
				// values or the wheels.
				int startHour = Safe_AlertTimeActivity.this.startHour;
				int startMinute = Safe_AlertTimeActivity.this.startMinute;
				int endHour = Safe_AlertTimeActivity.this.endHour;
				int endMinute = Safe_AlertTimeActivity.this.endMinute;
				// Example with offset 15: a displayed 09:50 gives minutes 65, which become 05 with
				// hour 10; subtracting 8 then gives "02:05:00".
				startMinute += GlobalData.userInfo.offset;
				if (startMinute >= 60) {
					startMinute -= 60;
					startHour += 1;
				}
				// Wraps below-zero hours into 0..23, for example 03 becomes 3 - 8 = -5, then 19.
				startHour -= 8;
				if (startHour < 0) {
					startHour += 24;
				}

				endMinute += GlobalData.userInfo.offset;
				if (endMinute >= 60) {
					endMinute -= 60;
					endHour += 1;
				}
				endHour -= 8;
				if (endHour < 0) {
					endHour += 24;
				}

				String start;
				String startS;
				String endS;
				if (startHour < 10) {
					startS = "0" + startHour;
				} else {
					startS = "" + startHour;
				}
				if (startMinute < 10) {
					endS = "0" + startMinute;
				} else {
					endS = "" + startMinute;
				}
				// Stored times use the HH:mm:ss form with seconds always 00; timeHourMinute parses
				// the first two fields back.
				start = startS + ":" + endS + ":00";
				String end;
				if (endHour < 10) {
					startS = "0" + endHour;
				} else {
					startS = "" + endHour;
				}
				if (endMinute < 10) {
					endS = "0" + endMinute;
				} else {
					endS = "" + endMinute;
				}
				end = startS + ":" + endS + ":00";

				AlarmConfig alarmConfig;
				// Checks the connection before touching the device, so a failed save leaves the
				// alarm list unchanged.
				if (!PublicCmdHelper.getInstance().isConnected()) {
					Util.showToast(context, context.getResources().getString(R.string.er0));
					return;
				}
				if (alarmPos == -1) {
					alarmConfig = new AlarmConfig("", start, end, 0, true);
					if (device.alarmconfig == null) {
						device.alarmconfig = new ArrayList<AlarmConfig>();
					}
					device.alarmconfig.add(alarmConfig);
					// Points alarmPos at the new entry, so a second save edits that entry instead
					// of adding another.
					alarmPos = device.alarmconfig.size() - 1;
				} else {
					// An existing entry is updated in place and re-enabled.
					alarmConfig = device.alarmconfig.get(alarmPos);
					alarmConfig.start = start;
					alarmConfig.end = end;
					alarmConfig.enabled = true;
				}
				CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(device);
				PublicCmdHelper.getInstance().sendCmd(cmd12);
			}
		});

		deleteB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation before removing the entry at alarmPos.
				final Dialog deleteDialog = new Dialog(context, R.style.dialog);
				deleteDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle = (TextView) deleteDialog.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm = (TextView) deleteDialog.findViewById(R.id.timer_delete_confirm);
				TextView center_context = (TextView) deleteDialog.findViewById(R.id.tv_prompt);
				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				center_context.setText(context.getResources().getString(R.string.is_del_this_time));

				timer_delete_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						deleteDialog.dismiss();
					}
				});
				timer_delete_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (PublicCmdHelper.getInstance().isConnected()) {
							// The entry is removed only when connected; the dialog is dismissed in
							// both cases.
							device.alarmconfig.remove(alarmPos);
							CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(device);
							PublicCmdHelper.getInstance().sendCmd(cmd12);
						} else {
							Util.showToast(context, context.getResources().getString(R.string.er0));
						}
						deleteDialog.dismiss();
					}
				});

				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
			}
		});
	}

	private void setWheelView(int hour, int minute) {
		// Each label's index equals its value, so getCurrentItem on a wheel gives the hour or
		// minute directly.
		for (int i = 0; i < hourStr.length; i++) {
			if (i < 10) {
				hourStr[i] = "0" + i;
			} else {
				hourStr[i] = "" + i;
			}
		}
		for (int i = 0; i < minuteStr.length; i++) {
			if (i < 10) {
				minuteStr[i] = "0" + i;
			} else {
				minuteStr[i] = "" + i;
			}
		}
		hourView.setViewAdapter(new ArrayWheelAdapter<String>(Safe_AlertTimeActivity.this, hourStr));
		minuteView.setViewAdapter(new ArrayWheelAdapter<String>(Safe_AlertTimeActivity.this, minuteStr));
		// The four extra wheels each get a single empty entry and show no values.
		wheel_1.setViewAdapter(new ArrayWheelAdapter<String>(Safe_AlertTimeActivity.this, new String[] { "" }));
		wheel_2.setViewAdapter(new ArrayWheelAdapter<String>(Safe_AlertTimeActivity.this, new String[] { "" }));
		wheel_3.setViewAdapter(new ArrayWheelAdapter<String>(Safe_AlertTimeActivity.this, new String[] { "" }));
		wheel_4.setViewAdapter(new ArrayWheelAdapter<String>(Safe_AlertTimeActivity.this, new String[] { "" }));
		hourView.setVisibleItems(6);
		minuteView.setVisibleItems(6);
		wheel_1.setVisibleItems(6);
		wheel_2.setVisibleItems(6);
		wheel_3.setVisibleItems(6);
		wheel_4.setVisibleItems(6);
		hourView.setCyclic(true);
		minuteView.setCyclic(true);
		// Both wheels start at the start time; for a new window the end time is the same value.
		hourView.setCurrentItem(hour);
		minuteView.setCurrentItem(minute);
	}

	private void timeHourMinute() {
		if (alarmPos == -1) {
			// A new window defaults to the device's current local time for both ends.
			Calendar calendar = Calendar.getInstance();
			startHour = calendar.get(Calendar.HOUR_OF_DAY);
			startMinute = calendar.get(Calendar.MINUTE);
			endHour = startHour;
			endMinute = startMinute;
		} else {
			String startS;
			String endS;
			AlarmConfig alarmConfig = device.alarmconfig.get(alarmPos);
			// Parses the stored HH:mm:ss string. Example with offset 15: "02:05:00" gives minute 5
			// - 15 = -10, which becomes 50 with hour 1; adding 8 gives 09:50, reversing the save
			// shift.
			String[] starts = alarmConfig.start.split(":");
			startHour = Integer.parseInt(starts[0]);
			startMinute = Integer.parseInt(starts[1]);
			startMinute -= GlobalData.userInfo.offset;
			if (startMinute < 0) {
				startMinute = 60 + startMinute;
				startHour--;
			}
			startHour += 8;
			// Wraps hours past 23 back into 0..23.
			if (startHour >= 24) {
				startHour -= 24;
			}
			if (startHour < 10) {
				startS = "0" + startHour;
			} else {
				startS = "" + startHour;
			}
			if (startMinute < 10) {
				endS = "0" + startMinute;
			} else {
				endS = "" + startMinute;
			}
			startET.setText(startS + ":" + endS);

			String[] ends = alarmConfig.end.split(":");
			endHour = Integer.parseInt(ends[0]);
			endMinute = Integer.parseInt(ends[1]);
			endMinute -= GlobalData.userInfo.offset;
			if (endMinute < 0) {
				endMinute = 60 + endMinute;
				endHour--;
			}
			endHour += 8;
			if (endHour >= 24) {
				endHour -= 24;
			}
			if (endHour < 10) {
				startS = "0" + endHour;
			} else {
				startS = "" + endHour;
			}
			if (endMinute < 10) {
				endS = "0" + endMinute;
			} else {
				endS = "" + endMinute;
			}
			endET.setText(startS + ":" + endS);
		}

		// Runs in both branches, so the wheels are set up whenever a device id was passed.
		setWheelView(startHour, startMinute);

	}
}
