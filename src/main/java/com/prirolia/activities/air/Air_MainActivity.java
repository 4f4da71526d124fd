/*
 * Screen that shows and controls one air conditioner, chosen by the "device_id" extra and looked
 * up in GlobalData's shared device list. initData finds the entry. judgeType then sorts it by type
 * into one of three paths: 254, whose state lives in the shared GlobalData.set_air byte array; 10
 * and 5, which use typed device objects. onResume, the cloud callbacks and the LAN callbacks
 * re-run initData and judgeType. refreshView or refreshView_5_A then copies device state into the
 * fields on/isOn, mode, setTempN, wind and checkMoveWind, and from there into the buttons, the
 * temperature dial and the popup menus. Power taps, dial releases and popup taps change that state
 * and send it: sendData for type 254, sendDataA for type 10 (LAN socket or cloud), and a
 * CMD08_ControlDevice built from the object for type 5. The dial holds an offset from 16 °C, so
 * the shown temperature is always the dial value plus 16.
 */
package com.prirolia.activities.air;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.custom_view.RotatView;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.popwindow.SelectPicPopupWindowAirMode;
import com.prirolia.popwindow.SelectPicPopupWindowAirMoveWind;
import com.prirolia.popwindow.SelectPicPopupWindowAirWindSpeed;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.Util;

public class Air_MainActivity extends ParActivity implements View.OnClickListener, RotatView.OnDegreeChangeListener {

	private String device_id; // 设备ID
	/**
	 * The list entry whose id equals device_id. judgeType casts it to one of the three typed
	 * references below, depending on its type field.
	 */
	private Device device;
	/**
	 * Set by judgeType to the same object as device when the type is 254. refreshView(0) or
	 * refreshView(4) set it to null when the shared list is empty.
	 */
	private TranDevice tranDevice;
	/**
	 * Set by judgeType when the type is 10. It is the object sendDataA reads and the popup
	 * handlers modify.
	 */
	private AirTypeADevice airtypeADevice;
	/**
	 * Set by judgeType when the type is 5. Every change is made on this object and then sent whole
	 * in a CMD08_ControlDevice.
	 */
	private AirType5Device airType5Device;
	/**
	 * The three popup menus are rebuilt on every onResume by initppWindow and dismissed in
	 * onPause. The refresh methods call switchNum on them, so they must exist before a refresh
	 * runs.
	 */
	private SelectPicPopupWindowAirMode menuWindow_mode;
	private SelectPicPopupWindowAirWindSpeed menuWindow_wind_speed;
	private SelectPicPopupWindowAirMoveWind menuWindow_move_wind;
	
	private Button iv_air_model, iv_air_windspeed, iv_air_move_wind, iv_air_pair;

	private ImageView onB;
	private ImageView img_return, iv_timer, iv_device_info;
	private TextView setTemp;//设定温度
	private TextView  tv_room, tv_save, innerTemp;//房间名称, 用电信息, 室内温度
	private LinearLayout bottom;
	private RotatView rotateView;
	private Dialog timerDialog;
	/**
	 * Rows holding the bottom buttons. The wind and pair rows are hidden for type 5.
	 */
	private RelativeLayout layout_model, layout_speed, layout_wind, layout_pair;
	
	// 空调开关状态，最低位为1表示开
	private int on;
	//空调模式0自动 1制冷 2除湿 3送风 4制热
	private int mode = 0; 
	/**室内温度**/
	private int innerTempN;
	/**
	 * Target temperature in degrees, equal to the dial offset plus 16. For example, dial 9 gives
	 * 25.
	 */
	private int setTempN;
	/**
	 * Fan speed, where 0 is auto, 1 low, 2 middle and 3 high, as used by setWindSpeed and the
	 * popup handlers.
	 */
	private int wind;
	/**
	 * Dial offset (setTempN - 16), recorded at the end of judgeType. degreeChange snaps the dial
	 * back to it when the unit is off or offline.
	 */
	private int old_temp;
	
	/**
	 * Created before the refresh paths can run. It acts only on message 2, which the refresh
	 * methods post with a 3 s delay while isRotateviewMove is true.
	 */
	private Handler mhandler;
	/**
	 * While true, both refresh methods postpone themselves by 3 s instead of overwriting the dial.
	 */
	private boolean isRotateviewMove;
	/**
	 * Swing positions for the two axes. Each tap in the swing menu steps the position 1..8 and
	 * wraps to 0 on reaching 9. The refresh methods reload the values from device state.
	 */
	private int left,updown;
	
	//类型10空调
	private boolean air_A_flag = false;
	//类型254转发空调
	private boolean tran_flag = false;
	//类型5空调
	private boolean air_5_flag = false;
	/**
	 * Power flag for the type 10 frame: 33 when powered, 0 when off.
	 */
	private int sysflag;
	/**
	 * Key code for the type 10 frame, naming what changed: 0 power, 1 or 2 temperature, 3 mode, 4
	 * speed, 5 left/right swing, 6 up/down swing.
	 */
	private int keyval;
	/**
	 * Power state used by the dial and the popup gate. For type 254 it comes from bit 0 of on. For
	 * all types it is forced to false while the device is offline.
	 */
	private boolean isOn = false;
	/**
	 * Selection in the swing menu: 0 none, 1 left/right, 2 up/down. Other values can come from the
	 * type 254 action byte.
	 */
	private int checkMoveWind = 0;
	/**
	 * Passed to TimerActivity as the "single" extra. It is 2 by default and 5 for device types 10
	 * and 5.
	 */
	private int single = 2;
	
	/**
	 * The device is looked up before findView, so that findView can show the room name and hide
	 * rows for type 5. The readings are filled in by onResume, which runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airmain);
		device_id = getIntent().getStringExtra("device_id");
		initData();
		if (device != null) {
			if (device.type == 10
					|| device.type == 5) {
				single = 5;
			}
		}
		// Returning false lets the message continue to normal handling. Message 2 re-runs
		// judgeType only if a device was found.
		mhandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					if (device != null) {
						judgeType();
					}
					break;
				}
				return false;
			}
		});
		findView();
		initListener();
		// Messages routed to this listener with arg1 equal to 9 reload the device from the shared
		// list and redraw it.
		setCallbackListerner(new OnHandlerCallbackListerner() {
			
			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 9:
					initData();
					judgeType();
					break;

				}
				
			}
		});
	}
	
	/**
	 * On a cloud reply, the progress dialog is closed first, then the device is re-read from the
	 * list and the screen is redrawn.
	 */
	@Override
	public void receiveCMDFC(Message msg) {
		super.receiveCMDFC(msg);
		Util.cancelProgressDialog();
		initData();
		judgeType();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so the screen reflects the current entry in the shared list.
		initData();
		// Only an online type 254 unit is asked for its state. sendQueryData reads tranDevice,
		// which at this point may still be set from an earlier judgeType.
		if (device != null && device.type == 254) {
			if (tranDevice != null && tranDevice.online) {
				sendQueryData();
			}
		}
		
		// Must come before judgeType, because the refresh methods call switchNum on these popups.
		initppWindow();
		if (device != null) {
			judgeType();
		} else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}

		// The pairing prompt appears once per device id, for the types this screen pairs (its
		// pair button is hidden for type 5). The flag is stored before the dialog is shown, so
		// cancelling it also suppresses it next time.
		if (device != null && device.type != 5 && !sPreferenceUtil.getIs_Pairing(device.id)) {
			if (!sPreferenceUtil.getIs_Pairing(device.id)) {
				sPreferenceUtil.setIs_Pairing(device.id, true);
			}
			// The dialog reuses a confirm/cancel layout. Confirm opens Air_ConfigActivity for this
			// device id; cancel only closes the dialog.
			timerDialog = new Dialog(context, R.style.dialog);
			timerDialog.setContentView(R.layout.timer_delete_dialog);
			TextView timer_delete_cancle = (TextView) timerDialog.findViewById(R.id.timer_delete_cancle);
			TextView timer_delete_confirm = (TextView) timerDialog.findViewById(R.id.timer_delete_confirm);
			TextView tv_prompt = (TextView) timerDialog.findViewById(R.id.tv_prompt);
			timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
			timer_delete_confirm.setText(context.getResources().getString(R.string.blended));
			tv_prompt.setText(context.getResources().getString(R.string.no_matching));
			timer_delete_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					timerDialog.dismiss();
				}
			});
			timer_delete_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					context.startActivity(new Intent(context,Air_ConfigActivity.class).putExtra("device_id",device_id));
					timerDialog.dismiss();
				}
			});
			// Touching outside does not close it, so one of the two buttons has to be pressed.
			timerDialog.setCanceledOnTouchOutside(false);
			timerDialog.show();
		}

		// Analytics page start. onPause ends the page with the same string, so each visit is
		// recorded as one start/end pair.
		MobclickAgent.onPageStart("\u7a7a\u8c03\u4e3b\u9875");
		MobclickAgent.onResume(context);
	}

	/**
	 * The top-level buttons share this activity's onClick. Items inside the popups use
	 * itemsOnClick instead.
	 */
	private void initListener() {
		iv_air_model.setOnClickListener(this);
		iv_air_windspeed.setOnClickListener(this);
		iv_air_move_wind.setOnClickListener(this);
		iv_air_pair.setOnClickListener(this);
		onB.setOnClickListener(this);
		iv_timer.setOnClickListener(this);
		iv_device_info.setOnClickListener(this);
		img_return.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void findView() {
		//返回
		img_return = (ImageView) findViewById(R.id.img_return);
		iv_timer = (ImageView) findViewById(R.id.iv_timer);
		iv_device_info = (ImageView) findViewById(R.id.iv_device_info);
		iv_air_model = (Button) findViewById(R.id.iv_air_model);
		iv_air_windspeed = (Button) findViewById(R.id.iv_air_windspeed);
		iv_air_move_wind = (Button) findViewById(R.id.iv_air_move_wind);
		iv_air_pair = (Button) findViewById(R.id.iv_air_pair);
		tv_room = (TextView) findViewById(R.id.tv_room);
		setTemp = (TextView) findViewById(R.id.setT);
		tv_save = (TextView) findViewById(R.id.tv_save);
		rotateView = (RotatView) findViewById(R.id.setC);
		innerTemp = (TextView) findViewById(R.id.tv_indoor_tp);
		onB = (ImageView) findViewById(R.id.onB);
		bottom  = (LinearLayout) findViewById(R.id.bottom);
		layout_model = (RelativeLayout) findViewById(R.id.layout_model);
		layout_speed = (RelativeLayout) findViewById(R.id.layout_speed);
		layout_wind = (RelativeLayout) findViewById(R.id.layout_wind);
		layout_pair = (RelativeLayout) findViewById(R.id.layout_pair);
		
		// Large bold digits for the set temperature, drawn with the font bundled in the assets.
		Typeface type = Typeface.createFromAsset(getAssets(), "number_type.ttf");
		setTemp.setTypeface(Typeface.create(type, Typeface.BOLD));
		setTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 90);
		rotateView.setDegreeChangeListener(this);
		// The dial range 0..16 is an offset, so 0 shows 16 °C and 16 shows 32 °C.
		rotateView.setMinValue(0);
		rotateView.setMaxValue(16);
		
		// The type 5 layout hides the power-info link and the swing and pair rows. Every other
		// type shows them.
		if (device != null) {
			tv_room.setText(device.name);
			if (device.type == 5) {
				tv_save.setVisibility(View.GONE);
				layout_wind.setVisibility(View.GONE);
				layout_pair.setVisibility(View.GONE);
			} else {
				tv_save.setVisibility(View.VISIBLE);
				layout_wind.setVisibility(View.VISIBLE);
				layout_pair.setVisibility(View.VISIBLE);
			}
		}
		if (device == null) {
			rotateView.setCurrentValue(0);
		}
		rotateView.isON = true;
		
	}

	/**
	 * Each of the three dismiss listeners clears the button highlight only when none of the popups
	 * is still showing. Opening one menu while another closes therefore keeps the new button lit.
	 */
	private void initppWindow() {
		menuWindow_mode = new SelectPicPopupWindowAirMode(Air_MainActivity.this, itemsOnClick);
		menuWindow_mode.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if ((menuWindow_mode == null || !menuWindow_mode.isShowing())
						&& (menuWindow_wind_speed == null || !menuWindow_wind_speed.isShowing())
						&& (menuWindow_move_wind == null || !menuWindow_move_wind.isShowing())) {
					setLineDown(0);
				} 
				
			}
		});
		menuWindow_wind_speed = new SelectPicPopupWindowAirWindSpeed(Air_MainActivity.this, itemsOnClick);
		menuWindow_wind_speed.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if ((menuWindow_mode == null || !menuWindow_mode.isShowing())
						&& (menuWindow_wind_speed == null || !menuWindow_wind_speed.isShowing())
						&& (menuWindow_move_wind == null || !menuWindow_move_wind.isShowing())) {
					setLineDown(0);
				} 
				
			}
		});
		
		menuWindow_move_wind = new SelectPicPopupWindowAirMoveWind(Air_MainActivity.this, itemsOnClick);
		menuWindow_move_wind.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if ((menuWindow_mode == null || !menuWindow_mode.isShowing())
						&& (menuWindow_wind_speed == null || !menuWindow_wind_speed.isShowing())
						&& (menuWindow_move_wind == null || !menuWindow_move_wind.isShowing())) {
					setLineDown(0);
				} 
				
			}
		});
	}
	
	/**
	 * Top-bar and bottom-bar buttons. The popup items are handled separately in itemsOnClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.tv_save:
			Intent intent3 = new Intent(Air_MainActivity.this, Air_PowerInfoActivity.class);
			intent3.putExtra("device_id", device_id);
			startActivity(intent3);
			break;
		case R.id.iv_timer:
			Intent intent1 = new Intent(Air_MainActivity.this, TimerActivity.class);
			intent1.putExtra("single", single);
			intent1.putExtra("device_id", device_id);
			startActivity(intent1);
			break;
		case R.id.onB:
			// 开关
			if (tran_flag) {
				if (tranDevice != null) {
					if ((on & 0x01) >= 1) {
						on -= 1;
					} else {
						on = on | 0x01;
					}
					GlobalData.set_air[13] = (byte) on;
					GlobalData.set_air[12] = 0;
					sendData();
				}
			} else if (air_5_flag) {
				// The power flag is flipped on the object only when the cloud link is up, and the
				// whole object is then sent.
				if (PublicCmdHelper.getInstance().isConnected()) {
					airType5Device.setPower(!airType5Device.isPower());
					CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
					PublicCmdHelper.getInstance().sendCmd(c08);
				} else {
					Util.showToast(context, context.getResources().getString(R.string.er0));
				}
			} else if (air_A_flag) {
				// Power is flipped first, so the flag matches the new state. keyval 0 marks a
				// power change. sendDataA recomputes the flag from isPower when it builds the
				// frame.
				airtypeADevice.setPower(!airtypeADevice.isPower());
				keyval = 0;
				sysflag = airtypeADevice.isPower() ? 33 : 0;
				sendDataA();
			}
			break;
		case R.id.iv_device_info:
			Intent intent2 = new Intent(Air_MainActivity.this, Device_MsgActivity.class);
			intent2.putExtra("device_id", device_id);
			startActivity(intent2);
			break;
		case R.id.iv_air_model:
			// Each popup is shown against the R.id.air view, shifted by minus the bottom bar's
			// height. switchNum then preselects the current value, and setLineDown lights the
			// matching button.
			menuWindow_mode.showAtLocation((View) Air_MainActivity.this.findViewById(R.id.air),
					-1, 0, -bottom.getHeight()); 
			menuWindow_mode.switchNum(mode);
			setLineDown(1);
			break;
		case R.id.iv_air_windspeed:
			menuWindow_wind_speed.showAtLocation((View) Air_MainActivity.this.findViewById(R.id.air),
					-1, 0, -bottom.getHeight()); 
			menuWindow_wind_speed.switchNum(wind);
			setLineDown(2);
			break;
		case R.id.iv_air_move_wind:
			menuWindow_move_wind.showAtLocation((View) Air_MainActivity.this.findViewById(R.id.air),
					-1, 0, -bottom.getHeight()); 
			menuWindow_move_wind.switchNum(checkMoveWind);
			setLineDown(3);
			break;
		case R.id.iv_air_pair:
			Intent intent = new Intent(Air_MainActivity.this, Air_ConfigActivity.class);
			intent.putExtra("device_id", device_id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Linear search of the shared list under its lock; the first matching id wins. If nothing
	 * matches, device keeps its previous value, which may be null. Exceptions are only printed.
	 */
	private void initData() {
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
				Util.showToast(context, context.getResources().getString(R.string.er113));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The display follows every dial change. Commands are sent only when isUp is true. If the unit
	 * is off or offline at that point, the dial and text snap back to old_temp; for example,
	 * old_temp 8 shows 24.
	 */
	@Override
	public void degreeChange(float currentDegree, boolean isUp) {
		if (isUp) {
			if (!isOn || !device.online) {
				Util.showToast(context, context.getResources().getString(R.string.air_off_please_on));
				rotateView.setCurrentValue(old_temp);
				setTemp.setText(old_temp + 16 + "");
				return;
			}
		}
		
		setTempN = rotateView.getCurrentValue() + 16;
		setTemp.setText(setTempN + "");
		// After the auto-mode notice, types 254 and 5 still send the new temperature. Type 10
		// sends only outside auto mode.
		if (isUp) {
			if (tran_flag) {
				if (tranDevice != null) {
					if (mode == 0) {
						Util.showToast(context, context.getResources().getString(
							R.string.auto_mode_no_adjust_temperature));
					}
					// Index 12 of set_air carries the action code for the forwarded kind. 2 or 1
					// go with a temperature change, 3 with mode, 4 with speed, 6 with up/down
					// swing, 5 with left/right swing and 0 with power. Here the choice between 2
					// and 1 comes from comparing the dial with the set temperature, set_air[4].
					if (rotateView.getCurrentValue() < GlobalData.set_air[4]) {
						GlobalData.set_air[4] = (byte) rotateView.getCurrentValue();
						GlobalData.set_air[12] = 2;
					} else {
						GlobalData.set_air[4] = (byte) rotateView.getCurrentValue();
						GlobalData.set_air[12] = 1;
					}
					sendData();
				}
				
			} else if (air_5_flag) {
				if (airType5Device != null) {
					if (mode == 0) {
						Util.showToast(context, context.getResources().getString(
							R.string.auto_mode_no_adjust_temperature));
					}
					if (PublicCmdHelper.getInstance().isConnected()) {
						// Type 5 stores the dial offset, not degrees; refreshView_5_A adds 16 back
						// when reading it.
						airType5Device.temp =  rotateView.getCurrentValue();
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					}else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				}
				
			} else if (air_A_flag) {
				if (airtypeADevice != null) {
					if (mode == 0) {
						Util.showToast(context, context.getResources().getString(
							R.string.auto_mode_no_adjust_temperature));
					} else {
						// Compared against the stored offset before it is overwritten. For
						// example, stored 10 and dial 8 gives keyval 2, while dial 10 or above
						// gives 1.
						if (rotateView.getCurrentValue() < airtypeADevice.temp) {
							keyval = 2;
						} else {
							keyval = 1;
						}
						airtypeADevice.temp = rotateView.getCurrentValue();
						sendDataA();
					}
				}
			} 
			
		}
	}

	/** 实现点击事件 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Gate for every popup item: the object for the active type must exist and the unit
			// must be on. Type 254 reads bit 0 of on; the other types read isOn. Types other than
			// 254, 10 and 5 pass the gate and then match no branch.
			if (tran_flag) {
				if (tranDevice == null) {
					return;
				}
				// 判断空调是否开着
				if ((on & 0x01) == 0) {
					Util.showToast(context, context.getResources().getString(R.string.air_off_please_on));
					return;
				}
			} else if (air_5_flag) {
				if (airType5Device == null) {
					return;
				}
				if (!isOn) {
					Util.showToast(context, context.getResources().getString(R.string.air_off_please_on));
					return;
				}
			} else if (air_A_flag) {
				if (airtypeADevice == null) {
					return;
				}
				if (!isOn) {
					Util.showToast(context, context.getResources().getString(R.string.air_off_please_on));
					return;
				}
			}
			// 按钮单击事件
			switch (v.getId()) {
			case R.id.iv_air_auto:
				// Mode items. Type 254 writes the mode to set_air[3] with action 3 and also
				// updates the mode field. Types 5 and 10 change only the object, so the field
				// updates on the next refresh.
				if (tran_flag) {
					// 自动
					mode = 0;
					GlobalData.set_air[3] = (byte) mode;
					GlobalData.set_air[12] = 3;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.mode = 0;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.mode = 0;
					keyval = 3;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_make_hot:
				if (tran_flag) {
					// 制热
					mode = 4;
					GlobalData.set_air[3] = (byte) mode;
					GlobalData.set_air[12] = 3;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.mode = 4;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.mode = 4;
					keyval = 3;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_make_cold:
				if (tran_flag) {
					// 制冷
					if ((on & 0x01) != 0) {
						mode = 1;
						GlobalData.set_air[3] = (byte) mode;
						GlobalData.set_air[12] = 3;
						sendData();
					}
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.mode = 1;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.mode = 1;
					keyval = 3;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_remove_wet:
				if (tran_flag) {
					// 除湿
					mode = 2;
					GlobalData.set_air[3] = (byte) mode;
					GlobalData.set_air[12] = 3;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.mode = 2;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.mode = 2;
					keyval = 3;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_send_wind:
				if (tran_flag) {
					mode = 3;
					GlobalData.set_air[3] = (byte) mode;
					GlobalData.set_air[12] = 3;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.mode = 3;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.mode = 3;
					keyval = 3;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_wind_speed_auto:
				// Speed items. Type 254 writes the speed to set_air[5] with action 4. Type 5 sends
				// the object. Type 10 uses keyval 4.
				if (tran_flag) {
					//自动风速
					wind = 0;
					GlobalData.set_air[5] = (byte) wind;
					GlobalData.set_air[12] = 4;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.speed = 0;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.speed = 0;
					keyval = 4;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_wind_speed_low:
				if (tran_flag) {
					// 低风速
					wind = 1;
					GlobalData.set_air[5] = (byte) wind;
					GlobalData.set_air[12] = 4;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.speed = 1;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.speed = 1;
					keyval = 4;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_wind_speed_middle:
				if (tran_flag) {
					//中风速
					wind = 2;
					GlobalData.set_air[5] = (byte) wind;
					GlobalData.set_air[12] = 4;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.speed = 2;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.speed = 2;
					keyval = 4;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_wind_speed_high:
				if (tran_flag) {
					//高风速
					wind = 3;
					GlobalData.set_air[5] = (byte) wind;
					GlobalData.set_air[12] = 4;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.speed = 3;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.speed = 3;
					keyval = 4;
					sendDataA();
				}
				
				break;
			case R.id.iv_air_move_wind_up_down:
				//上下
				updown ++;
				if (updown >= 9) {
					updown = 0;
				}
				if (tran_flag) {
					GlobalData.set_air[6] =(byte) updown;
					GlobalData.set_air[7] = 0;
					GlobalData.set_air[8] = (byte) updown;
					GlobalData.set_air[12] = 6;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.mdirect = updown;
						airType5Device.adirect = 0;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.mdirect = updown;
					airtypeADevice.adirect = 0;
					keyval = 6;
					sendDataA();
				}
				
				
				break;
			case R.id.iv_air_move_wind_left_right:
				//左右
				left ++;
				if (left >= 9) {
					left = 0;
				}
				if (tran_flag) {
					GlobalData.set_air[6] = 0;
					GlobalData.set_air[7] = (byte) left;
					GlobalData.set_air[8] = 0;
					GlobalData.set_air[12] = 5;
					sendData();
				} else if (air_5_flag) {
					if (PublicCmdHelper.getInstance().isConnected()) {
						airType5Device.adirect = left;
						airType5Device.mdirect = 0;
						CMD08_ControlDevice c08 = new CMD08_ControlDevice(airType5Device);
						PublicCmdHelper.getInstance().sendCmd(c08);
					} else {
						Util.showToast(context, context.getResources().getString(R.string.er0));
					}
				} else if (air_A_flag) {
					airtypeADevice.adirect = left;
					airtypeADevice.mdirect = 0;
					keyval = 5;
					sendDataA();
				}
				
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Decodes the hex devdata of a type 254 unit. In a 28-byte status, b[0] is the raw room
	 * temperature and b[1..16] go into set_air[1..16]. A 32-byte status carries the same fields 4
	 * bytes later. Any other length, such as the one-byte query left by sendQueryData, returns
	 * without changes.
	 */
	public void refreshView() {
		if (isRotateviewMove) {
			mhandler.sendEmptyMessageDelayed(2, 3000L);
		} else {
			if (tranDevice == null) {
				return;
			}
			byte[] b = Util.hexStringToBytes(tranDevice.devdata);
			if (b.length == 28) {
				GlobalData.set_air[1] = b[1];
				GlobalData.set_air[2] = b[2];
				on = b[13];
				mode = b[3];
				// The stored temperature is an offset. For example, b[4] = 9 gives 25.
				setTempN = b[4] + 16;
				wind = b[5];
				// The swing selection is taken from the action byte and mapped further below.
				checkMoveWind = b[12];
				GlobalData.set_air[3] = b[3];
				GlobalData.set_air[4] = b[4];
				GlobalData.set_air[5] = b[5];
				GlobalData.set_air[6] = b[6];
				GlobalData.set_air[7] = b[7];
				GlobalData.set_air[8] = b[8];
				GlobalData.set_air[9] = b[9];
				GlobalData.set_air[10] = b[10];
				GlobalData.set_air[11] = b[11];
				GlobalData.set_air[12] = b[12];
				GlobalData.set_air[13] = b[13];
				GlobalData.set_air[14] = b[14];
				GlobalData.set_air[15] = b[15];
				GlobalData.set_air[16] = b[16];
				// Masked to unsigned, so raw values above 127 stay positive. 100 is subtracted
				// later: raw 125 shows 25 °C.
				innerTempN = (b[0] & 0xff);
			} else {
				if (b.length == 32) {
					GlobalData.set_air[1] = b[5];
					GlobalData.set_air[2] = b[6];
					on = b[17];
					mode = b[7];
					setTempN = b[8] + 16;
					wind = b[9];
					checkMoveWind = b[16];
					GlobalData.set_air[3] = b[7];
					GlobalData.set_air[4] = b[8];
					GlobalData.set_air[5] = b[9];
					GlobalData.set_air[6] = b[10];
					GlobalData.set_air[7] = b[11];
					GlobalData.set_air[8] = b[12];
					GlobalData.set_air[9] = b[13];
					GlobalData.set_air[10] = b[14];
					GlobalData.set_air[11] = b[15];
					GlobalData.set_air[12] = b[16];
					GlobalData.set_air[13] = b[17];
					GlobalData.set_air[14] = b[18];
					GlobalData.set_air[15] = b[19];
					GlobalData.set_air[16] = b[20];
					innerTempN = (b[4] & 0xff);
				} else {
					return;
				}
			}
			setTemp.setText(setTempN + "");
			if (tranDevice.online) {
				if ((on & 0x01) >= 1) {
					isOn = true;
					onB.setSelected(true);
				} else {
					isOn = false;
					onB.setSelected(false);
				}
				innerTemp.setVisibility(View.VISIBLE);
				// Applied to the freshly decoded value on each refresh, so the subtraction does
				// not build up.
				innerTempN -= 100;
				if ((on & 0x01) >= 1) {
					innerTemp.setText(new StringBuilder(
							this.context.getResources().getString(R.string.room_temperature)).append(
									innerTempN).append("℃").toString());
				} else {
					innerTemp.setText(new StringBuilder(
							this.context.getResources().getString(R.string.room_temperature)).append(
									innerTempN).append("℃").toString());
				}
			} else {//不在线
				isOn = false;
				onB.setSelected(false);
				innerTemp.setVisibility(View.VISIBLE);
				innerTemp.setText(context.getResources().getString(R.string.room_temperature_NA));
			}
			// Action 5 (left/right) maps to menu value 1 and takes left from set_air[16]. Action 6
			// maps to 2 and takes updown from set_air[16]. Any other action code stays as it is,
			// and setMoveWind shows the generic label for it.
			if (checkMoveWind == 5) {
				checkMoveWind = 1;
				left = GlobalData.set_air[16];
			} else if (checkMoveWind == 6) {
				checkMoveWind = 2;
				updown = GlobalData.set_air[16];
			}
			// The dial is given back the offset, and the labels and popup selections are then
			// redrawn from the same fields.
			rotateView.setCurrentValue(setTempN - 16);
			menuWindow_mode.switchNum(mode);
			menuWindow_wind_speed.switchNum(wind);
			menuWindow_move_wind.switchNum(checkMoveWind);
			
			setMode(mode);
			setWindSpeed(wind);
			setMoveWind(checkMoveWind);
		}
	}

	/** The LAN control frame of a type 10 unit with the given key and power flag (33 on, 0 off). */
	static byte[] lanFrame(AirTypeADevice airtypeADevice, int keyval, int sysflag) {
		// 30-byte buffer with b[0] fixed at 28. Only bytes 1..17 are filled and the rest stay
		// zero. Each cast keeps the low 8 bits.
		byte[] b = new byte[30];
		b[0] = 28;
		b[1] = (byte) airtypeADevice.roomtemp;
		// The 16-bit group is split low byte first. For example, 0x0102 gives b[2] = 0x02 and b[3]
		// = 0x01.
		b[2] = (byte) (airtypeADevice.group & 0x00FF);
		b[3] = (byte) ((airtypeADevice.group >> 8) & 0x00FF);
		b[4] = (byte) airtypeADevice.mode;
		b[5] = (byte) airtypeADevice.temp;
		b[6] = (byte) airtypeADevice.speed;
		b[7] = (byte) airtypeADevice.direct;
		b[8] = (byte) airtypeADevice.adirect;
		b[9] = (byte) airtypeADevice.mdirect;
		b[10] = (byte) airtypeADevice.ckhour;
		b[11] = (byte) airtypeADevice.timeon;
		b[12] = (byte) airtypeADevice.timeoff;
		b[13] = (byte) keyval;
		b[14] = (byte) sysflag;
		b[15] = (byte) airtypeADevice.tmstate7;
		b[16] = (byte) airtypeADevice.tmstate3;
		b[17] = (byte) airtypeADevice.ckminute;
		return b;
	}

	/**
	 * When checkIsNet accepts the device, the frame goes over the LAN client stored in
	 * GlobalData.tcps under the parent id. Otherwise a CMD08 with the whole object goes over the
	 * cloud link. If tcps has no client for the parent, nothing is sent and no message is shown.
	 */
	private void sendDataA() {
		if (airtypeADevice == null) {
			Util.showToast(context, context.getResources().getString(R.string.er114));
			return;
		}
		if (checkIsNet(airtypeADevice)) {
			lanSocketClient = GlobalData.tcps.get(device.pid);
			if (lanSocketClient != null) {
				lanSocketClient.setOnSocketListener(this);
				// The power flag is recomputed here from isPower, not read from the sysflag field.
				byte[] b = lanFrame(airtypeADevice, keyval, airtypeADevice.isPower() ? 33 : 0);
				if (lanSocketClient.isConnected()) {
					lanSocketClient.sendControlData(device.id, b);
				} else {
					// While the socket is down, the frame is kept in noSendDatas. The parent
					// host's devip is then found in the list, and a connection to port 220 is
					// opened on a background thread.
					noSendDatas = b;
					for (int x = 0; x < GlobalData.infos.size(); x++) {
						Device host = GlobalData.infos.get(x);
						if (host.id.equals(device.pid)) {
							final String ip = host.netinfo.devip;
							new Thread(new Runnable() {
								@Override
								public void run() {
									lanSocketClient.connect(ip, 220);
								}
							}).start();
							break;
						}
					}
				}
			}
		} else {
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD08_ControlDevice c08 = new CMD08_ControlDevice(airtypeADevice);
				PublicCmdHelper.getInstance().sendCmd(c08);
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
		}

	}

	/**
	 * tranDevice.id must decode to at least seven bytes, or the copies below throw.
	 */
	private void sendData() {
		if (tranDevice != null) {
			byte[] lanMac = Util.hexStringToBytes(tranDevice.id);
			byte[] dataByte = new byte[7 + 1
					+ GlobalData.set_air.length];
			dataByte[0] = lanMac[0];
			dataByte[1] = lanMac[1];
			dataByte[2] = lanMac[2];
			dataByte[3] = lanMac[3];
			dataByte[4] = lanMac[4];
			dataByte[5] = lanMac[5];
			dataByte[6] = lanMac[6];
			dataByte[7] = (byte) 0x11;
			for (int i = 0; i < GlobalData.set_air.length; i++) {
				dataByte[i + 8] = GlobalData.set_air[i];
			}
			// The whole set_air array, action byte included, becomes the device's hex devdata, and
			// the device is sent as a CMD08. If the link is down, devdata is left unchanged.
			if (PublicCmdHelper.getInstance().isConnected()) {
				tranDevice.devdata = Util.bytesToHexString(GlobalData.set_air);
				CMD08_ControlDevice c08 = new CMD08_ControlDevice(tranDevice);
				PublicCmdHelper.getInstance().sendCmd(c08);
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
		} else {
			Util.showToast(context, context.getResources().getString(R.string.er114));
		}

	}
	
	/**
	 * 请求空调模块当前状态码
	 */
	private void sendQueryData() {
		byte[] lanMac = Util.hexStringToBytes(tranDevice.id);
		byte[]dataByte = new byte[9];
		dataByte[0] = lanMac[0];
		dataByte[1] = lanMac[1];
		dataByte[2] = lanMac[2];
		dataByte[3] = lanMac[3];
		dataByte[4] = lanMac[4];
		dataByte[5] = lanMac[5];
		dataByte[6] = lanMac[6];
		dataByte[7] = 0x01;
		dataByte[8] = 0x07;
		
		if (PublicCmdHelper.getInstance().isConnected()) {
			// devdata is replaced by the single byte 0x07. refreshView skips data of that length,
			// so the screen keeps its last readings until a full status arrives.
			tranDevice.devdata = Util.bytesToHexString(new byte[] { 0x07 });
			CMD08_ControlDevice c08 = new CMD08_ControlDevice(tranDevice);
			PublicCmdHelper.getInstance().sendCmd(c08);
		} else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}
	
	}

	// 刷新视图的回调
	public interface MainChangeListener {
		/**
		 * Single-method callback taking a status code, with the same signature as refreshView(int)
		 * below.
		 */
		public void refreshView(int status);
	}

	// 刷新视图
	public void refreshView(int status) {
		// The status checks are separate ifs. Codes 0 and 4 drop tranDevice when the shared list
		// is empty, and otherwise redraw the type 254 unit.
		if (status == 0) {
			if (GlobalData.getInfos().size() == 0) {
				tranDevice = null;
				return;
			}
			if (tranDevice != null) {
				refreshView();
			}
		}
		if (status == 4) {
			if (GlobalData.getInfos().size() == 0) {
				tranDevice = null;
				return;
			}
			if (tranDevice != null) {
				refreshView();
			}
		}
		// Code 1 posts message 1 after 100 ms and redraws. Code 2 sets the dial's isOpen field.
		// Code 3 resends the current set_air.
		if (status == 1) {
			mhandler.sendEmptyMessageDelayed(1, 100L);
			if (tranDevice != null) {
				refreshView();
			}
		}
		if (status == 2) {
			rotateView.isOpen = true;
		}
		if (status == 3) {
			sendData();
		}
	}

	/**
	 * 1 lights the mode button, 2 the speed button and 3 the swing button; 0 clears all three.
	 */
	private void setLineDown(int i) {
		iv_air_model.setSelected(i == 1 ? true : false);
		iv_air_windspeed.setSelected(i == 2 ? true : false);
		iv_air_move_wind.setSelected(i == 3 ? true : false);
	}
	
	/**
	 * Closing the popups here fires their dismiss listeners, which clear the button highlight.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		closeppWindow();
		MobclickAgent.onPageEnd("\u7a7a\u8c03\u4e3b\u9875");
		MobclickAgent.onPause(context);
	}

	private void closeppWindow() {
		if (menuWindow_mode != null) {
			menuWindow_mode.dismiss();
		}
		if (menuWindow_wind_speed != null) {
			menuWindow_wind_speed.dismiss();
		}
		if (menuWindow_move_wind != null) {
			menuWindow_move_wind.dismiss();
		}
	}
	
	

	/**
	 * 判断设备的类型,处理不同类型设备的逻辑
	 */
	private void judgeType() {
		// Types other than 254, 10 and 5 leave all three flags unchanged, so neither refresh path
		// runs for them.
		if (device == null) {
			return;
		}
		if (device.type == 254) {
			tranDevice = (TranDevice) device;
			tran_flag = true;
			air_A_flag = false;
			air_5_flag = false;
		} else if (device.type == 10){
			airtypeADevice = (AirTypeADevice) device;
			air_A_flag = true;
			air_5_flag = false;
			tran_flag = false;
		} else if (device.type == 5){
			airType5Device = (AirType5Device) device;
			air_5_flag = true;
			air_A_flag = false;
			tran_flag = false;
		}
		if (tran_flag) {
			refreshView(0);
		} else {
			if (air_5_flag) {
				refreshView_5_A();
			} else if (air_A_flag) {
				refreshView_5_A();
			}
		}
		// Recorded after the refresh, so the value matches the dial just drawn. For example,
		// setTempN 24 gives old_temp 8. If the refresh was postponed, this uses the previous
		// setTempN.
		old_temp = setTempN - 16;
	}
	
	/**
	 * 刷新UI 类型5 类型A
	 */
	private void refreshView_5_A() {
		if (isRotateviewMove) {
			mhandler.sendEmptyMessageDelayed(2, 3000L);
		} else {
			if (device == null) {
				return;
			}
			if (air_5_flag) { //类型5
				isOn = airType5Device.isPower();
				mode = airType5Device.mode;
				setTempN = airType5Device.temp + 16;
				wind = airType5Device.speed;
				innerTempN = airType5Device.roomtemp;
				// No swing on either axis gives 0, left/right only gives 1, and up/down only gives
				// 2. For type 5, swing on both axes leaves checkMoveWind unchanged, while type 10
				// falls into the up/down case.
				if (airType5Device.adirect == 0 && airType5Device.mdirect == 0) {
					checkMoveWind = 0;
				} else if (airType5Device.adirect != 0 && airType5Device.mdirect == 0) {
					checkMoveWind = 1;
					left = airType5Device.adirect;
				} else if (airType5Device.adirect == 0 && airType5Device.mdirect != 0) {
					checkMoveWind = 2;
					updown = airType5Device.mdirect;
				}
			} else if (air_A_flag) { //A
				isOn = airtypeADevice.isPower();
				mode = airtypeADevice.mode;
				setTempN = airtypeADevice.temp + 16;
				wind = airtypeADevice.speed;
				innerTempN = airtypeADevice.roomtemp;
				if (airtypeADevice.adirect == 0 && airtypeADevice.mdirect == 0) {
					checkMoveWind = 0;
				} else if (airtypeADevice.adirect != 0 && airtypeADevice.mdirect == 0) {
					checkMoveWind = 1;
					left = airtypeADevice.adirect;
				} else {
					checkMoveWind = 2;
					updown = airtypeADevice.mdirect;
				}
			}
			
			setTemp.setText("" + setTempN);
			if (device.online) {
				if (isOn) {
					onB.setSelected(true);
				} else {
					onB.setSelected(false);
				}
				innerTemp.setVisibility(View.VISIBLE);
				if (isOn) {
					innerTemp.setText(new StringBuilder(context.getResources()
							.getString(R.string.room_temperature)).append(innerTempN).append("℃").toString());
				} else {
					innerTemp.setText(new StringBuilder(context.getResources()
							.getString(R.string.room_temperature)).append(innerTempN).append("℃").toString());
				}
			} else {
				// Going offline forces isOn to false, so the dial and popups refuse commands until
				// the device is back online.
				isOn = false;
				onB.setSelected(false);
				innerTemp.setVisibility(View.VISIBLE);
				innerTemp.setText(context.getResources().getString(R.string.room_temperature_NA));
			}
			rotateView.setCurrentValue(setTempN - 16);
			menuWindow_mode.switchNum(mode);
			menuWindow_wind_speed.switchNum(wind);
			menuWindow_move_wind.switchNum(checkMoveWind);
			setMode(mode);
			setWindSpeed(wind);
			setMoveWind(checkMoveWind);
		}
	}
	
	/**
	 * Values 1 and 2 get their own labels; any other value shows the plain swing label.
	 */
	private void setMoveWind(int moveWind) {
		// 风向
		if (moveWind == 1) {
			iv_air_move_wind.setText(context.getResources().getString(R.string.air_model_auto));
		} else if (moveWind == 2) {
			iv_air_move_wind.setText(context.getResources().getString(R.string.air_move_wind_manual));
		} else {
			iv_air_move_wind.setText(context.getResources().getString(R.string.air_move_wind));
		}
	}

	/**
	 * Speeds 0..3 get their own labels; anything else shows the generic speed label.
	 */
	private void setWindSpeed(int wind) {
		// 风速
		if (wind == 0) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_model_auto));
		} else if (wind == 1) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed_low));
		} else if (wind == 2){
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed_middle));
		} else if (wind == 3) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed_high));
		} else {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed));
		}
		
	}

	/**
	 * Modes 0..4 get their own labels; anything else shows the generic mode label.
	 */
	private void setMode(int mode) {
		// 模式
		if (mode == 0) {
			iv_air_model.setText(context.getResources().getString(R.string.air_model_auto));
		} else if (mode == 1) {
			iv_air_model.setText(context.getResources().getString(R.string.air_model_make_cold));
		} else if (mode == 2){
			iv_air_model.setText(context.getResources().getString(R.string.air_model_remove_wet));
		} else if (mode == 3) {
			iv_air_model.setText(context.getResources().getString(R.string.air_model_song_wind));
		} else if (mode == 4) {
			iv_air_model.setText(context.getResources().getString(R.string.air_model_make_hot));
		} else {
			iv_air_model.setText(context.getResources().getString(R.string.air_model));
		}
		
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// The reload and redraw are posted to the UI thread because judgeType updates views.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initData();
				judgeType();
			}
		});
		
	}
	
	@Override
	public void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		super.lanReceiveStatusChangeNotification(serverCmd);
		// A status change reported over the LAN triggers the same reload and redraw on the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initData();
				judgeType();
			}
		});
		
	}
}
