/*
 * Lets the user create a timer for one device, or edit or delete an existing one, by picking a
 * time on two wheels, the repeat weekdays, the output lines to switch and whether to turn them on
 * or off. onCreate picks the mode from the intent extras, findView loads the device and fills the
 * widgets through isNewTime or isNoNewTime, and onClick keeps repeat_arr, line_arr and isOn in
 * step with the selected buttons. sendSave turns that state into an add or modify command,
 * shifting the time back 8 hours and forward by the user's minute offset, and rotating the
 * weekdays when that shift crosses midnight; isNoNewTime applies the reverse when loading. Server
 * replies come back through the handler callback registered in onCreate.
 */
package com.prirolia.newsmarthome_android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Acts as its own click listener for every button and layout, so all taps arrive in onClick and
 * are told apart by view id.
 */
public class TimerEditorActivity extends ParActivity implements OnClickListener {
	Context context = TimerEditorActivity.this;
	private WheelView hourView;
	private WheelView minuteView;
	/**
	 * wheel_1 to wheel_4 each get a single blank item in setWheelView, and nothing reads their
	 * position.
	 */
	private WheelView wheel_1;
	private WheelView wheel_2;
	private WheelView wheel_3;
	private WheelView wheel_4;
	/**
	 * hourStr holds the 24 hour labels and hourView is the hour wheel; minuteStr and minuteView
	 * hold the minutes.
	 */
	private String[] hourStr = new String[24];
	/**
	 * setWheelView refills both arrays with zero-padded labels on each call, so 5 becomes "05" and
	 * item index equals the hour or minute value.
	 */
	private String[] minuteStr = new String[60];
	
	
//	 周
	private Button btn_repeat1, btn_repeat2, btn_repeat3, btn_repeat4,
			btn_repeat5, btn_repeat6, btn_repeat7;
//	选择路数
	private Button btn_line1,btn_line2,btn_line3,btn_line4;
	/**
	 * Rows 3 and 4 are shown only when the device has more than 2 or more than 3 power entries.
	 */
	private RelativeLayout rl_line_3,rl_line_4;
	// 开光开关
	private LinearLayout  ll_timer_on, ll_timer_off,ll_timer_switch_bg;
	private TextView title_delete,timer_on,timer_off;
	private ImageView titie_left;
	
	private Dialog timerDialog;
	
	/**
	 * Index 0 is toggled by btn_repeat7 and index k (1 to 6) by btn_repeatk; sendSave puts index 0
	 * in the highest weekday bit of its mask.
	 */
	private boolean[] repeat_arr = new boolean[7];// 周状态
	/**
	 * Sized in findView to the device's power count, so index i stands for way i; line buttons
	 * beyond that count must stay hidden.
	 */
	private boolean[] line_arr = null;//当前设备路数线路状态
	/**
	 * Starts true and is only ever set to false, by the scans in onClick once any line slot is
	 * selected.
	 */
	private boolean isnochoiceLine = true;//是否选择过路数

	private Device device;
	
	private String device_id;
	/**
	 * isNew is chosen in onCreate; isOn is the on or off state applied to every selected line when
	 * saving.
	 */
	private boolean isOn,isNew;
	/**
	 * Index of the edited timer within the list GlobalData.timerMap holds for this device.
	 */
	private int position;
	/**
	 * Hold the displayed local time after loading, but sendSave overwrites them with the shifted
	 * values it sends.
	 */
	private int hour, minute;
	/**
	 * Captured when the activity is constructed; isNewTime uses its hour and minute as the default
	 * time.
	 */
	private Calendar c = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_editor);
		context = TimerEditorActivity.this;
		// A direct device_id extra means a new timer; otherwise the "data" array must hold the
		// device id at index 0 and the timer position as a decimal string at index 1, or parseInt
		// throws.
		device_id = getIntent().getStringExtra("device_id");
		System.out.println(device_id + "");
		if (device_id == null) {
			String datas[] = getIntent().getExtras().getStringArray("data");
			device_id = datas[0];
			
			position = Integer.parseInt(datas[1]);
			isNew = false;
		} else {
			isNew = true;
		}
		// findView must come before initListener, because it assigns the buttons that initListener
		// binds.
		findView();
		initListener();
		setCallbackListerner(new OnHandlerCallbackListerner() {
			
			@Override
			public void viewOperator(Message result) {
				// Built for every message but sent only after a successful add, to refresh this
				// device's timer list.
				CMD24_QueryTimer cmd24 = new CMD24_QueryTimer(device_id);
				switch (result.arg1) {
				case 25:
					// The reply has arrived, so the 3000 ms guard started by the save tap is
					// stopped and the button is enabled again.
					TimerTaskHelper.getInstance().cancelControlTimer();
					title_delete.setEnabled(true);
					CMD19_ServerAddTimerResult cmd19=(CMD19_ServerAddTimerResult) result.obj;
					// The screen closes only on success; on failure the user stays with the button
					// enabled and can retry.
					if(cmd19.result){
						//请求更新定时任务
						PublicCmdHelper.getInstance().sendCmd(cmd24);
						onBackPressed();
					}else {
						Util.showToast(context, context.getResources().getString(R.string.add_fail));
						TimerTaskHelper.getInstance().cancelControlTimer();
					}
					break;
				case 35:
					CMD23_ServerDelTimerResult cmd23=(CMD23_ServerDelTimerResult) result.obj;
					if(cmd23.result){
						onBackPressed();
					}else {
						Util.showToast(context, context.getResources().getString(R.string.delete_failed_please_delete));
						
					}
	               break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * power is the last list built by sendSave; task is the schedule being edited, fresh in
	 * isNewTime, taken from timerInfo.schedinfo in isNoNewTime, and replaced by a new one with a
	 * random id when a new timer is saved.
	 */
	List<Power> power;
	TimerTask task;

	private void findView() {
//		初始化设备
		loadDevice();
		powerList = device.power;
		line_arr = new boolean[powerList.size()];
		hourView = (WheelView) findViewById(R.id.id_minute);
		minuteView = (WheelView) findViewById(R.id.id_second);
		wheel_1 = (WheelView) findViewById(R.id.id_1);
		wheel_2 = (WheelView) findViewById(R.id.id_2);
		wheel_3 = (WheelView) findViewById(R.id.id_3);
		wheel_4 = (WheelView) findViewById(R.id.id_4);

		rl_line_4 = (RelativeLayout) findViewById(R.id.rl_line_4);
		rl_line_3 = (RelativeLayout) findViewById(R.id.rl_line_3);
		ll_timer_on = (LinearLayout) findViewById(R.id.ll_timer_on);
		ll_timer_off = (LinearLayout) findViewById(R.id.ll_timer_off);
		timer_on = (TextView) findViewById(R.id.timer_on);
		timer_off = (TextView) findViewById(R.id.timer_off);
		btn_repeat1 = (Button) findViewById(R.id.repeat1);
		btn_repeat2 = (Button) findViewById(R.id.repeat2);
		btn_repeat3 = (Button) findViewById(R.id.repeat3);
		btn_repeat4 = (Button) findViewById(R.id.repeat4);
		btn_repeat5 = (Button) findViewById(R.id.repeat5);
		btn_repeat6 = (Button) findViewById(R.id.repeat6);
		btn_repeat7 = (Button) findViewById(R.id.repeat7);
		title_delete = (TextView) findViewById(R.id.title_delete);

//		线路选择
		btn_line1 = (Button) findViewById(R.id.line_1);
		btn_line2 = (Button) findViewById(R.id.line_2);
		btn_line3 = (Button) findViewById(R.id.line_3);
		btn_line4 = (Button) findViewById(R.id.line_4);
		// Devices of type 12, 6 or 11 relabel the first two line buttons as color and white light,
		// and isRgb makes those two buttons exclusive in onClick.
		if (device.type==12||device.type==6||device.type==11) {
			btn_line1.setText(context.getResources().getString(R.string.color_light));
			btn_line2.setText(context.getResources().getString(R.string.white_light));
			isRgb=true;
		} 
		// Example: a device with 3 power entries shows row 3 and hides row 4.
		if (powerList.size() > 2) {
			rl_line_3.setVisibility(View.VISIBLE);
		}else{
			rl_line_3.setVisibility(View.GONE);
		}
		if (powerList.size() > 3) {
			rl_line_4.setVisibility(View.VISIBLE);
		}else{
			rl_line_4.setVisibility(View.GONE);
		}
//		开关：开
		titie_left = (ImageView) findViewById(R.id.titie_left);
		ll_timer_switch_bg = (LinearLayout) findViewById(R.id.ll_timer_switch_bg);
		// The switch starts with the on background; isNoNewTime may change it to off.
		ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
		if (isNew) {
			
			isNewTime();
			
		} else {
			
			isNoNewTime();
		}

	}

	/**
	 * Builds the labels, binds the adapters, makes the hour and minute wheels cyclic so scrolling
	 * past 23 wraps to 00, then selects the given values as item indexes.
	 */
	private void setWheelView(int hour,int minute) {

		
		for (int i = 0; i < hourStr.length; i++) {
			hourStr[i] = i < 10 ? "0" + i : i + "";
		}
		for (int i = 0; i < minuteStr.length; i++) {
			minuteStr[i] = i < 10 ? "0" + i : i + "";
		}
		hourView.setViewAdapter(new ArrayWheelAdapter<String>(
				TimerEditorActivity.this, hourStr));
		minuteView.setViewAdapter(new ArrayWheelAdapter<String>(
				TimerEditorActivity.this, minuteStr));
		wheel_1.setViewAdapter(new ArrayWheelAdapter<String>(
				TimerEditorActivity.this,new String[] { ""}));
		wheel_2.setViewAdapter(new ArrayWheelAdapter<String>(
				TimerEditorActivity.this,new String[] {  ""}));
		wheel_3.setViewAdapter(new ArrayWheelAdapter<String>(
				TimerEditorActivity.this, new String[] {  "" }));
		wheel_4.setViewAdapter(new ArrayWheelAdapter<String>(
				TimerEditorActivity.this, new String[] {  "" }));

		// 设置可见条目数量
		hourView.setVisibleItems(6);
		minuteView.setVisibleItems(6);
		wheel_1.setVisibleItems(6);
		wheel_2.setVisibleItems(6);
		wheel_3.setVisibleItems(6);
		wheel_4.setVisibleItems(6);
		hourView.setCyclic(true);
		minuteView.setCyclic(true);
		hourView.setCurrentItem(hour);
		minuteView.setCurrentItem(minute);
		
		

	}

	/**
	 * 绑定监听器
	 */
	private void initListener() {
//		线路选择
		btn_line1.setOnClickListener(this);
		btn_line2.setOnClickListener(this);
		btn_line3.setOnClickListener(this);
		btn_line4.setOnClickListener(this);
//		周
		btn_repeat1.setOnClickListener(this);
		btn_repeat2.setOnClickListener(this);
		btn_repeat3.setOnClickListener(this);
		btn_repeat4.setOnClickListener(this);
		btn_repeat5.setOnClickListener(this);
		btn_repeat6.setOnClickListener(this);
		btn_repeat7.setOnClickListener(this);
//		返回
		titie_left.setOnClickListener(this);
//		删除/保存
		title_delete.setOnClickListener(this);
//		开关
		ll_timer_on.setOnClickListener(this);
		ll_timer_off.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titie_left:
			// Back in new mode discards the timer; in edit mode it saves and leaves, unless no
			// line is selected, in which case a toast names the lighting mode for RGB devices and
			// the lines otherwise.
			if (isNew) {
				
				onBackPressed();
				
			} else {
				for (int i = 0; i < line_arr.length; i++) {
					if (line_arr[i]) {
						isnochoiceLine = false;
					}
				}
						if (isnochoiceLine) {
							if (isRgb) {
								Util.showToast(context, context.getResources().getString(R.string.select_one_of_the_lighting_modes));
							} else {
								Util.showToast(context, context.getResources().getString(R.string.select_one_or_more_lines));
							}
						}else {
							// Leaves at once without waiting for a reply to the modify command.
							sendSave();
							onBackPressed();
						}
				
			}
			break;
		case R.id.title_delete:
			// In edit mode the title button deletes after a confirmation dialog; in new mode
			// isNewTime labelled it as save.
			if (!isNew) {
				
				//	初始化dialog
				timerDialog = new Dialog(context, R.style.dialog);
				timerDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle = (TextView) timerDialog
						.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm = (TextView) timerDialog
						.findViewById(R.id.timer_delete_confirm);
				TextView center_context = (TextView) timerDialog.findViewById(R.id.tv_prompt);
				
				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				center_context.setText(context.getResources().getString(R.string.is_del_timing));
				
				timer_delete_cancle
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								timerDialog.dismiss();
							}
						});

				timer_delete_confirm
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The delete command is sent only while connected; either way the
								// dialog closes and the screen is left.
								if (PublicCmdHelper.getInstance().isConnected()) {
									CMD22_DelTimer cmd22_DelTimer = new CMD22_DelTimer(timerInfo.schedinfo.id);
									PublicCmdHelper.getInstance().sendCmd(cmd22_DelTimer);
								}else {
									Util.showToast(context,context.getResources().getString(R.string.er0));
								}
								timerDialog.dismiss();
								onBackPressed();
							}
						});
				timerDialog.setCanceledOnTouchOutside(false);
				timerDialog.show();

			} else {
				for (int i = 0; i < line_arr.length; i++) {
					if (line_arr[i]) {
						isnochoiceLine = false;
					}
				}
						if (isnochoiceLine) {
							if (isRgb) {
								Util.showToast(context, context.getResources().getString(R.string.select_one_of_the_lighting_modes));
							} else {
								Util.showToast(context, context.getResources().getString(R.string.select_one_or_more_lines));
							}
						}else {
					// Disabling the button keeps a second tap from sending a second add; the 3000
					// ms timer enables it again, and case 25 and onBackPressed also cancel that
					// timer and enable it.
					title_delete.setEnabled(false);
					sendSave();
					TimerTaskHelper.getInstance().startControlTimer(new java.util.TimerTask() {
						
						@Override
						public void run() {
							// The timer runs off the UI thread, so the view change is posted with
							// runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									title_delete.setEnabled(true);
								}
							});
						}
					}, 3000);
					
					
				}
				
				
			}
			break;
		case R.id.ll_timer_on:
			//开关：开
				isOn = true;
				timer_on.setSelected(true);
				timer_off.setSelected(false);
				ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
			break;
		case R.id.ll_timer_off:
			//开关：关
				isOn = false;
				timer_off.setSelected(true);
				timer_on.setSelected(false);
				ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
			break;
		// 周选择
		case R.id.repeat1:
			// Each repeat button flips its slot and its selection together, so repeat_arr always
			// matches what is shown.
			if (!repeat_arr[1]) {
				btn_repeat1.setSelected(true);
				repeat_arr[1] = true;
			} else {
				btn_repeat1.setSelected(false);
				repeat_arr[1] = false;
			}
			break;
		case R.id.repeat2:
			if (!repeat_arr[2]) {
				btn_repeat2.setSelected(true);
				repeat_arr[2] = true;
			} else {
				btn_repeat2.setSelected(false);
				repeat_arr[2] = false;
			}
			break;
		case R.id.repeat3:
			if (!repeat_arr[3]) {
				btn_repeat3.setSelected(true);
				repeat_arr[3] = true;
			} else {
				btn_repeat3.setSelected(false);
				repeat_arr[3] = false;
			}
			break;
		case R.id.repeat4:
			if (!repeat_arr[4]) {
				btn_repeat4.setSelected(true);
				repeat_arr[4] = true;
			} else {
				btn_repeat4.setSelected(false);
				repeat_arr[4] = false;
			}
			break;
		case R.id.repeat5:
			if (!repeat_arr[5]) {
				btn_repeat5.setSelected(true);
				repeat_arr[5] = true;
			} else {
				btn_repeat5.setSelected(false);
				repeat_arr[5] = false;
			}
			break;
		case R.id.repeat6:
			if (!repeat_arr[6]) {
				btn_repeat6.setSelected(true);
				repeat_arr[6] = true;
			} else {
				btn_repeat6.setSelected(false);
				repeat_arr[6] = false;
			}
			break;
		case R.id.repeat7:
			// The seventh button maps to index 0, not 7.
			if (!repeat_arr[0]) {
				btn_repeat7.setSelected(true);
				repeat_arr[0] = true;
			} else {
				btn_repeat7.setSelected(false);
				repeat_arr[0] = false;
			}
			break;
//		线路选择
		case R.id.line_1:
			if (isRgb) {
				if (!line_arr[0]) {
					btn_line1.setSelected(true);
					line_arr[0] = true;
					btn_line2.setSelected(false);
					line_arr[1] = false;
				} else {
					btn_line1.setSelected(false);
					line_arr[0] = false;
					btn_line2.setSelected(true);
					line_arr[1] = true;
				}
			}else {
				if (!line_arr[0]) {
					btn_line1.setSelected(true);
					line_arr[0] = true;
				} else {
					btn_line1.setSelected(false);
					line_arr[0] = false;
				}
			}
			break;
		case R.id.line_2:
			if (isRgb) {
				if (!line_arr[1]) {
					btn_line2.setSelected(true);
					line_arr[1] = true;
					btn_line1.setSelected(false);
					line_arr[0] = false;
				} else {
					btn_line2.setSelected(false);
					line_arr[1] = false;
					btn_line1.setSelected(true);
					line_arr[0] = true;
				}
			}else{
				if (!line_arr[1]) {
					btn_line2.setSelected(true);
					line_arr[1] = true;
				} else {
					btn_line2.setSelected(false);
					line_arr[1] = false;
				}
			}
			break;
		case R.id.line_3:
			if (!line_arr[2]) {
				btn_line3.setSelected(true);
				line_arr[2] = true;
			} else {
				btn_line3.setSelected(false);
				line_arr[2] = false;
			}
			break;
		case R.id.line_4:
			if (!line_arr[3]) {
				btn_line4.setSelected(true);
				line_arr[3] = true;
			} else {
				btn_line4.setSelected(false);
				line_arr[3] = false;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * RGB设备判断
	 */
	private boolean isRgb = false;
	/**
	 * Replaced in findView by the loaded device's power list.
	 */
	private List<Power> powerList = new ArrayList<Power>();
	/**
	 * Sends nothing unless connected with user info loaded; callers carry on either way, so edit
	 * mode still leaves and new mode still starts its 3000 ms guard.
	 */
	private void sendSave() {
		if (PublicCmdHelper.getInstance().isConnected() && GlobalData.userInfo!=null) {
			boolean isrepeated = false;
			
			List<Boolean> day = new ArrayList<Boolean>();
			hour = hourView.getCurrentItem();
			minute = minuteView.getCurrentItem();
			boolean isHourAdd = false;
			// Example: wheels at 07:50 with offset 15 give minute 65, then 05 with hour 8, then 8
			// - 8 = 00:05 with no wrap. Wheels at 03:10 with offset 0 give hour -5, then 19 with
			// isHourAdd set, so the schedule moves to the previous day.
			minute += GlobalData.userInfo.offset;
			if (minute >= 60) {
				minute -= 60;
				hour++;
			}
			hour -= 8;
			
			if (hour < 0) {
				hour += 24;
				isHourAdd = true;
			}
			// Any chosen weekday marks the task as repeated; with none it is sent with repeated
			// false.
			for (int i = 0; i < repeat_arr.length; i++) {
				if (repeat_arr[i]) {
					isrepeated = true;
					break;
				}
			}
			
			// Mask layout: repeat_arr[0] is bit 6 (64), repeat_arr[1] bit 5, down to repeat_arr[6]
			// at bit 0. Example: only slots 1 and 6 chosen gives 32 + 1 = 33.
			byte timeSum = 0;
			byte c = 1;
			if (repeat_arr[0]) {
				c = (byte) (c << 6);
				timeSum = c;
			}
			if (repeat_arr[1]) {
				c = 1;
				c = (byte) (c << 5);
				timeSum += c;
			}
			if (repeat_arr[2]) {
				c = 1;
				c = (byte) (c << 4);
				timeSum += c;
			}
			if (repeat_arr[3]) {
				c = 1;
				c = (byte) (c << 3);
				timeSum += c;
			}
			if (repeat_arr[4]) {
				c = 1;
				c = (byte) (c << 2);
				timeSum += c;
			}
			if (repeat_arr[5]) {
				c = 1;
				c = (byte) (c << 1);
				timeSum += c;
			}
			if (repeat_arr[6]) {
				c = 1;
				c = (byte) (c << 0);
				timeSum += c;
			}
			// 跨天时，星期循环左移一位
			if (isHourAdd) {
				c = 1;
				if (repeat_arr[0]) {
					c = (byte) (c << 7);
					timeSum += c;
				}

				c = (byte) (timeSum << 1);
				// >> binds tighter than |, so the right side is the old top bit as 0 or 1; the
				// 0xff mask matters, because a negative byte shifted right by 7 would give -1 and
				// set every bit.
				timeSum = (byte) (c | (timeSum & 0xff) >> 7);

				// Each test reads only the lowest bit after the shift, so sign extension of a
				// negative byte does not change the answer.
				c = (byte) (timeSum >> 6);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				c = (byte) (timeSum >> 5);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				c = (byte) (timeSum >> 4);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				c = (byte) (timeSum >> 3);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				c = (byte) (timeSum >> 2);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				c = (byte) (timeSum >> 1);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}
				c = (byte) (timeSum >> 0);
				if ((c & 1) >= 1) {
					day.add(true);
				} else {
					day.add(false);
				}

				
			}else {
				// Without a day wrap the slots are copied unchanged.
				for (int i = 0; i < 7; i++) {
					day.add(repeat_arr[i]);
				}
			}
			//选择开关状态
			power = new ArrayList<Power>();
			if (isRgb) {
				if (line_arr[0]) {
					power.add(new Power(0,false));
					power.add(new Power(1,isOn));
				}else if (line_arr[1]) {
					power.add(new Power(0,isOn));
					power.add(new Power(1,false));
				}
			}else {
				for (int i = 0; i < line_arr.length; i++) {
					if (line_arr[i]) {
						power.add(new Power(i,isOn));
					}
				}
			}
			// A new task gets a random UUID id and enabled true; its control info is a new device
			// built from the loaded device's fields and the new power list.
			if(isNew) {
				String id = UUID.randomUUID().toString();
				task = new TimerTask(id, hour,minute,day,isrepeated,true);
				// Looks the device up again in GlobalData by device_id before its fields are
				// copied.
				loadDevice();
				CMD18_AddTimerTask cmd18_AddTimerTask = new CMD18_AddTimerTask();
				
					if (isRgb) {
						LightRGBDevice lightDevice = new LightRGBDevice(device.id,device.pid, device.name,device.place,device.type);
						lightDevice.setPowers(power);
						// Whenever way 1 is switched on in the copy, brightness2 and freq are both
						// set to 7.
						if (power.get(1).on) {
							lightDevice.brightness2 = 7;
							lightDevice.freq = 7;
						}
						cmd18_AddTimerTask.ctrlinfo = lightDevice;
					}else {
						Device ctrlinfo = new Device(device.id,device.pid, device.name,device.place, device.online,power);
						ctrlinfo.setPowers(power);
						cmd18_AddTimerTask.ctrlinfo = ctrlinfo;
						
					}
				
		
				cmd18_AddTimerTask.schedinfo = task;
				PublicCmdHelper.getInstance().sendCmd(cmd18_AddTimerTask);
				loadDevice();
			} else {
				
					// Edit mode updates the fields of the task taken from timerInfo.schedinfo, so
					// it keeps its id; the device used here is timerInfo.ctrlinfo, set in
					// isNoNewTime.
					task.hour = hour;
					task.minute = minute;
					task.day = day;
					task.repeated = isrepeated;
					task.enabled = true;
					if (isRgb) {
						LightRGBDevice lightDevice = new LightRGBDevice(device.id,device.pid, device.name,device.place,device.type);
						lightDevice.setPowers(power);
						if (lightDevice.power.get(1).on) {
							lightDevice.brightness2 = 7;
							lightDevice.freq = 7;
						}
						CMD20_ModifyTimer cmd20_ModifyTimer = new CMD20_ModifyTimer(task, lightDevice);
						PublicCmdHelper.getInstance().sendCmd(cmd20_ModifyTimer);
					}else {
						Device ctrlinfo = new Device(device.id,device.pid, device.name,device.place, device.online,power);
						CMD20_ModifyTimer cmd20_ModifyTimer = new CMD20_ModifyTimer(task, ctrlinfo);
						PublicCmdHelper.getInstance().sendCmd(cmd20_ModifyTimer);
					}
			}
		}
			else {
			Util.showToast(context,context.getResources().getString(R.string.er0));
			return;
		}
	}

	/**
	 * Set only by initData and read by isNoNewTime and the delete confirmation.
	 */
	private TimerInfo timerInfo;
	/**
	 * Scans the shared device list for a matching id while holding the list's monitor; if nothing
	 * matches, device keeps its earlier value. Any exception is printed and ignored.
	 */
	private void loadDevice() {
		try {
			if (device_id != null) {
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							device = GlobalData.getInfos().get(i);
							break;
						}
					}
				}
			} else {
				Util.showToast(context,context.getResources().getString(R.string.er113));
			}
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * New timers default to the current time, switch on and no lines or weekdays selected.
	 */
	private void isNewTime() {
		title_delete.setText(context.getResources().getString(R.string.save));
		task = new TimerTask();
		
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		setWheelView(hour,minute);
		isOn = true;
		timer_on.setSelected(true);
		timer_off.setSelected(false);
		ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
		
	}
	
	private List<TimerInfo> timerList;
	
	/**
	 * Needs findView to have sized line_arr and set isRgb first. It replaces device with the
	 * timer's stored control device; for non-RGB devices each stored way selects its line, and the
	 * way is used as an index into line_arr, while RGB lines start unselected.
	 */
	private void isNoNewTime() {
		initData();
		device = timerInfo.ctrlinfo;
		//根据不同的设备，处理不同的路数
			if (!isRgb) {
			for (int i = 0; i < device.power.size(); i++) {
				line_arr[device.power.get(i).way] = true;
				if (device.power.get(i).way == 0) {
					btn_line1.setSelected(true);
				}else if (device.power.get(i).way == 1) {
					btn_line2.setSelected(true);
				}else if (device.power.get(i).way == 2) {
					btn_line3.setSelected(true);
				}else if (device.power.get(i).way == 3) {
					btn_line4.setSelected(true);
				}
			}
			}
		task = timerInfo.schedinfo;
		
		hour = task.hour;
		minute = task.minute;
		boolean isHourDe = false;
		
		// The switch state comes from the stored control device's isPower().
		if (device.isPower()) {
			isOn = true;
			timer_on.setSelected(true);
			timer_off.setSelected(false);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
		}else {
			isOn = false;
			timer_on.setSelected(false);
			timer_off.setSelected(true);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
		}
		// Reverses sendSave's shift. Example: stored 19:00 with offset 0 gives hour 27, then 03
		// with isHourDe set; stored 00:05 with offset 15 gives minute -10, then 50 with hour -1,
		// then -1 + 8 = 07:50.
		minute -= GlobalData.userInfo.offset;
		if (minute < 0) {
			minute += 60;
			hour --;
		}
		
		hour += 8;
		if (hour >= 24) {
			hour -= 24;
			isHourDe = true;
		}
		setWheelView(hour, minute);
		// Weekday buttons are filled only for repeated tasks; otherwise they stay clear.
		if (task.repeated) {
			List<Boolean> list = task.day;
			// Same mask layout as sendSave: list.get(0) at bit 6 down to list.get(6) at bit 0.
			byte timeSum = 0;
			byte c = 1;
			if (list.get(0)) {
				c = (byte) (c << 6);
				timeSum = c;
			}
			if (list.get(1)) {
				c = 1;
				c = (byte) (c << 5);
				timeSum += c;
			}
			if (list.get(2)) {
				c = 1;
				c = (byte) (c << 4);
				timeSum += c;
			}
			if (list.get(3)) {
				c = 1;
				c = (byte) (c << 3);
				timeSum += c;
			}
			if (list.get(4)) {
				c = 1;
				c = (byte) (c << 2);
				timeSum += c;
			}
			if (list.get(5)) {
				c = 1;
				c = (byte) (c << 1);
				timeSum += c;
			}
			if (list.get(6)) {
				c = 1;
				c = (byte) (c << 0);
				timeSum += c;
			}

			// 跨天时，星期循环右移一位
			if (isHourDe) {
				c = 1;
				if (list.get(6)) {
					c = (byte) (c << 7);
					timeSum += c;
				}

				c = (byte) (timeSum >> 1);

				// Bit 7 of the result is never read, so sign extension from >> on a negative byte
				// does no harm.
				timeSum = (byte) (c | timeSum << 7);

				c = (byte) (timeSum >> 6);
				if ((c & 1) >= 1) {
					repeat_arr[0] = true;
					btn_repeat7.setSelected(true);
				}
				c = (byte) (timeSum >> 5);
				if ((c & 1) >= 1) {
					repeat_arr[1] = true;
					btn_repeat1.setSelected(true);
				}
				c = (byte) (timeSum >> 4);
				if ((c & 1) >= 1) {
					repeat_arr[2] = true;
					btn_repeat2.setSelected(true);
				}
				c = (byte) (timeSum >> 3);
				if ((c & 1) >= 1) {
					repeat_arr[3] = true;
					btn_repeat3.setSelected(true);
				}
				c = (byte) (timeSum >> 2);
				if ((c & 1) >= 1) {
					repeat_arr[4] = true;
					btn_repeat4.setSelected(true);
				}
				c = (byte) (timeSum >> 1);
				if ((c & 1) >= 1) {
					repeat_arr[5] = true;
					btn_repeat5.setSelected(true);
				}
				c = (byte) (timeSum >> 0);
				if ((c & 1) >= 1) {
					repeat_arr[6] = true;
					btn_repeat6.setSelected(true);
				}
			}else {
				// Without a wrap each stored day is applied to its own slot; slots only ever go
				// from false to true here.
				if (list.get(0)) {
					repeat_arr[0] = true;
					btn_repeat7.setSelected(true);
				}
				if (list.get(1)) {
					repeat_arr[1] = true;
					btn_repeat1.setSelected(true);
				}
				if (list.get(2)) {
					repeat_arr[2] = true;
					btn_repeat2.setSelected(true);
				}
				if (list.get(3)) {
					repeat_arr[3] = true;
					btn_repeat3.setSelected(true);
				}
				if (list.get(4)) {
					repeat_arr[4] = true;
					btn_repeat4.setSelected(true);
				}
				if (list.get(5)) {
					repeat_arr[5] = true;
					btn_repeat5.setSelected(true);
				}
				if (list.get(6)) {
					repeat_arr[6] = true;
					btn_repeat6.setSelected(true);
				}
			}
				
		}
	}
	public void onResume() {
		super.onResume();
		// The page start and end calls are paired across onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart("定时");
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("定时");
		MobclickAgent.onPause(context);
	}
	@Override
	public void onBackPressed() {
		TimerTaskHelper.getInstance().cancelControlTimer();
		title_delete.setEnabled(true);
		super.onBackPressed();
	}
	/**
	 * Picks this device's timer list and the entry at position; if timerMap is null, timerInfo is
	 * left unset.
	 */
	private void initData() {
		if(GlobalData.timerMap!=null) {
			timerList = GlobalData.timerMap.get(device_id);
			timerInfo = timerList.get(position);
		}else {
			timerList = new ArrayList<TimerInfo>();
		}
	}
}
