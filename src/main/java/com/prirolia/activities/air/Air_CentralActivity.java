/*
 * Shows and controls one central air conditioner, found by the "device_id" extra in the shared
 * GlobalData device list. initData looks up the device, findView binds the widgets and sets the
 * dial range and temperature offset, and refreshView splits the device's 18-character devdata
 * record into the subtype, version, indoor-temperature, power, mode, speed and temperature fields.
 * User actions (the dial, the power button and the mode and speed popups) change one cached field,
 * and sendData joins all the fields back into devdata and sends it. Command and LAN callbacks call
 * initData and then refreshView again, so the screen follows the device's reported state.
 */
package com.prirolia.activities.air;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.popwindow.SelectPicPopupWindowAir_Central_Mode;
import com.prirolia.popwindow.SelectPicPopupWindowAir_Central_WindSpeed;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.TurntableView2;
import com.prirolia.util.Util;

public class Air_CentralActivity extends ParActivity 
	implements View.OnClickListener, TurntableView2.OnDegreeChangeListener {
	Context context = this;

	TurntableView2 turntableView;
	ImageView iv_timer,img_onB,iv_device_info;
	TextView txt_inner_Temp,txt_temp,txt_title;
	Button iv_air_model,iv_air_windspeed;
	LinearLayout layout_bottom;
	SelectPicPopupWindowAir_Central_Mode menuWindow_mode;
	SelectPicPopupWindowAir_Central_WindSpeed menuWindow_speed;
	
	String device_id,subtype;

	String mode,speed,versions,on,innerTempN;
	
	/**
	 * single is passed to TimerActivity as the "single" extra; onCreate raises it from 2 to 5 for
	 * type-20 devices.
	 */
	int temp,single = 2;

	private TranDevice tranDevice;
	private Device device;
	
	boolean isOn = false;
	/**
	 * The dial shows temperature minus Temperature_difference, so dial value 10 with offset 16
	 * means 26 degrees; old_temp is the last dial value taken from the device and is restored when
	 * a change is refused.
	 */
	int old_temp = 0,Temperature_difference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_central);
		
		device_id = getIntent().getStringExtra("device_id");
		
		// initData must run before findView, because findView reads device to pick the dial range
		// and the offset.
		initData();
		
		if(device != null && device.type == 20){
			single = 5;
		}

		findView();
		refreshView();
		
		setCallbackListerner(new OnHandlerCallbackListerner() {
			
			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 9:
					initData();
					refreshView();
					break;
				}
			}
		});
	}

	public void findView() {

		turntableView = (TurntableView2) findViewById(R.id.turntableView);
		iv_timer = (ImageView) findViewById(R.id.iv_timer);
		img_onB = (ImageView) findViewById(R.id.onB);
		iv_device_info = (ImageView) findViewById(R.id.iv_device_info);
		txt_temp = (TextView) findViewById(R.id.setT);
		txt_inner_Temp = (TextView) findViewById(R.id.tv_indoor_tp);
		txt_title = (TextView) findViewById(R.id.txt_title);
		iv_air_model = (Button) findViewById(R.id.iv_air_model);
		iv_air_windspeed = (Button) findViewById(R.id.iv_air_windspeed);
		layout_bottom = (LinearLayout) findViewById(R.id.bottom);
		
		Typeface type = Typeface.createFromAsset(getAssets(),
				"number_type.ttf");

		txt_temp.setTypeface(Typeface.create(type, Typeface.BOLD));
		txt_temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 90);

		// The offset is chosen only here, so it stays fixed for the life of the screen: a "0001"
		// record gets dial 0..14 plus 16, which is 16..30 degrees, and any other record gets 0..30
		// plus 5, which is 5..35 degrees.
		if (device != null) {
			txt_title.setText(device.name);
			tranDevice = (TranDevice) device;
			if(tranDevice.devdata != null && tranDevice.devdata.startsWith("0001")){
				Temperature_difference = 16;
				turntableView.setMinValue(0);
				turntableView.setMaxValue(14);
			}else {
				Temperature_difference = 5;
				turntableView.setMinValue(0);
				turntableView.setMaxValue(30);
			}
		} else {
			txt_title.setText("");
			turntableView.setCurrentValue(0);
			turntableView.setMinValue(0);
			turntableView.setMaxValue(14);
		}

		turntableView.isON = true;
		turntableView.setDegreeChangeListener(this);
		
		iv_device_info.setOnClickListener(this);
		iv_timer.setOnClickListener(this);
		img_onB.setOnClickListener(this);
		iv_air_model.setOnClickListener(this);
		iv_air_windspeed.setOnClickListener(this);
	}

	/**
	 * Does a linear search of the shared device list, holding the list's lock; if no id matches,
	 * device keeps its earlier value, and a missing device_id only shows a toast.
	 */
	public void initData() {
		try {
			if (device_id != null) {
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id
								.equals(device_id)) {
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

	@Override
	public void receiveCMDFC(Message msg) {
		super.receiveCMDFC(msg);
			initData();
			refreshView();
	}

	@Override
	public void degreeChange(float currentDegree, boolean isUp) {
		
		if(isUp && (!isOn || !device.online)){
			Util.showToast(context, context.getResources().getString(R.string.air_off_please_on));
			turntableView.setCurrentValue(old_temp);
			txt_temp.setText(String.valueOf(old_temp+Temperature_difference));
		}else{
			// For example, dial value 10 with offset 16 gives temp 26, which sendData writes as
			// "1a".
			temp = turntableView.getCurrentValue()+ Temperature_difference;
			txt_temp.setText(String.valueOf(temp));
			if (isUp && tranDevice != null) {
				if(mode.equals("0")){
					Util.showToast(context, context.getResources().getString(R.string.auto_mode_no_adjust_temperature));
				}else{
					sendData();
				}
			}
		}
	}

	/**
	 * Parses devdata only for type-20 devices whose record is exactly 18 characters; other records
	 * leave every cached field and view as it was.
	 */
	public void refreshView() {
		if(device!=null){
			if(device.type == 20){
				tranDevice = (TranDevice) device;
				
				if(tranDevice.devdata == null || tranDevice.devdata.equals("")){
					return;
				}

					if(tranDevice.devdata.length() == 18){
						subtype = tranDevice.devdata.substring(0, 4);
						versions = tranDevice.devdata.substring(4, 8);
						innerTempN = tranDevice.devdata.substring(8, 10);
						on = tranDevice.devdata.substring(10, 12);
						mode = tranDevice.devdata.substring(12, 14);
						speed = tranDevice.devdata.substring(14, 16);
						// The last two characters are the set temperature in hex, so "1a" parses
						// to 26.
						temp = Integer.parseInt(tranDevice.devdata.substring(16),16);
						
						// The unit counts as off when it is offline or its power code is "A0"; any
						// other power code counts as on.
						if (tranDevice.online) {
							if (on.equals("A0")) {
								isOn = false;
								img_onB.setSelected(false);
							} else {
								isOn = true;
								img_onB.setSelected(true);
							}
						} else {
							isOn = false;
							img_onB.setSelected(false);
						}
						
						selectSpeed();// 显示风力变成文字
						
						selectMode();// 显示模式变成文字
						
						if (subtype.equals("0001")) {
							turntableView.setMinValue(0);
							turntableView.setMaxValue(14);
						}else {
							turntableView.setMinValue(0);
							turntableView.setMaxValue(30);
						}
						
						txt_temp.setText(String.valueOf(temp));
						// The dial gets the device temperature minus the offset fixed in findView,
						// so 26 with offset 16 puts the dial at 10.
						turntableView.setCurrentValue(temp - Temperature_difference);
						old_temp = temp - Temperature_difference;
					}
				
			}
		}
		
	}

	/**
	 * Rebuilds the full record from the fields that refreshView cached and writes it into the same
	 * TranDevice object that is held in the shared list, then sends it as CMD08 only if the
	 * connection is up.
	 */
	private void sendData() {
		if (tranDevice == null) {
			Util.showToast(context, context.getResources().getString(R.string.er114));
		} else {
			// The temperature is written as two-digit lower-case hex, so 26 becomes "1a" and 9 becomes "09".
			tranDevice.devdata = subtype
					+ versions
					+ innerTempN
					+ on
					+ mode
					+ speed
					+  (temp < 16 ? "0" : "") + Integer.toHexString(temp);

			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(tranDevice);
				PublicCmdHelper.getInstance().sendCmd(cmd08);
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
		}

	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// LAN callbacks post to the UI thread, because refreshView changes views, and Android
		// allows that only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.cancelProgressDialog();
				initData();
				refreshView();
			}
		});
	}

	@Override
	public void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		super.lanReceiveStatusChangeNotification(serverCmd);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.cancelProgressDialog();
				initData();
				refreshView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.iv_timer:
			Intent intent1 = new Intent(Air_CentralActivity.this,TimerActivity.class);
			intent1.putExtra("single", single);
			intent1.putExtra("device_id", device_id);
			startActivity(intent1);
			break;
		// Flips the power code between "A0" and "A1" and sends it; isOn is not changed here, only
		// by the next refreshView after the device reports back.
		case R.id.onB:
			if (tranDevice != null) {
				if (on != null) {
					if (on.equals("A0")) {
						on = "A1";
					} else {
						on = "A0";
					}

					sendData();
				}
			}
			break;
		case R.id.iv_device_info:
			Intent intent = new Intent(Air_CentralActivity.this,Device_MsgActivity.class);
			intent.putExtra("device_id", device_id);
			startActivity(intent);
			break;
		case R.id.iv_air_model:
			menuWindow_mode = new SelectPicPopupWindowAir_Central_Mode(this, device,itemsOnClick);
			// Both popups are shown above the bottom bar, with the bar's current height as the
			// upward offset.
			menuWindow_mode.showAtLocation((View) findViewById(R.id.air), -1, 0,-layout_bottom.getHeight());
			setLineDown(0);
			break;
		case R.id.iv_air_windspeed:
			menuWindow_speed = new SelectPicPopupWindowAir_Central_WindSpeed(this, device,itemsOnClick);
			menuWindow_speed.showAtLocation((View) findViewById(R.id.air), -1, 0,-layout_bottom.getHeight());
			setLineDown(1);
			break;
		default:
			break;
		}

	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isOn){
				Util.showToast(context, context.getResources().getString(R.string.air_off_please_on));
			}else{
				switch (v.getId()) {
				case R.id.iv_air_auto:// 自动模式
					mode = "B0";
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_make_cold:
					
					// Mode codes depend on the subtype: cooling is "B1" on "0001" units and "B2"
					// on others, and heating is "B3" on "0001" units and "B1" on others, matching
					// what selectMode reads back.
					if(subtype.equals("0001")){
						mode = "B1";
					}else{
						mode = "B2";
					}
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_make_hot:
					if(subtype.equals("0001")){
						mode = "B3";
					}else{
						mode = "B1";
					}
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_send_wind:// 送新风
					mode = "B4";
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_remove_wet://除湿
					mode = "B2";
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_cold_wind:// 送冷风
					mode = "A1";
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_warn://送暖风
					mode = "A2";
					menuWindow_mode.dismiss();
					sendData();
					break;
				case R.id.iv_air_wind_speed_auto:
					speed = "A0";
					menuWindow_speed.dismiss();
					sendData();
					break;
				case R.id.iv_air_wind_speed_high:
					speed = "A3";
					menuWindow_speed.dismiss();
					sendData();
					break;
				case R.id.iv_air_wind_speed_middle:
					speed = "A2";
					menuWindow_speed.dismiss();
					sendData();
					break;
				case R.id.iv_air_wind_speed_low:
					speed = "A1";
					menuWindow_speed.dismiss();
					sendData();
					break;
				}
			}
		}

	};
	/**
	 * Highlights the mode button for 0 and the speed button for 1, so only the button whose popup
	 * is open is selected.
	 */
	private void setLineDown(int i ){
		iv_air_model.setSelected(i == 0 ?true:false);
		iv_air_windspeed.setSelected(i == 1 ?true:false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() is called after the default back handling, so the activity is closed even when
		// back was triggered from the return button.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end use the same page name, so the analytics library can pair each resume
		// with its pause.
		MobclickAgent.onPageStart("中央空调空调主页"); 
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("中央空调空调主页");
		MobclickAgent.onPause(context);
	}
	
	//模式换成文字
	public void selectMode(){

		// Non-"0001" units use their own codes: "B4" shows cold wind, "B2" shows cooling and "B1"
		// shows heating; any code not listed shows the generic mode label.
		if(subtype.equals("0001")){
			if (mode.equals("A1")) {
				iv_air_model.setText(context.getResources().getString(R.string.air_model_cold_wind));
			} else if (mode.equals("A2")) {
				iv_air_model.setText(context.getResources().getString(R.string.air_model_warm_wind));
			} else if(mode.equals("B0")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_auto));
			}else if(mode.equals("B1")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_make_cold));
			}else if(mode.equals("B2")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_remove_wet));
			}else if(mode.equals("B3")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_make_hot));
			}else if(mode.equals("B4")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_song_wind));
			}else{
				iv_air_model.setText(context.getResources().getString(R.string.air_model));
			}
		}else {
			if(mode.equals("B4")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_cold_wind));
			}else if(mode.equals("B2")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_make_cold));
			}else if(mode.equals("B1")){
				iv_air_model.setText(context.getResources().getString(R.string.air_model_make_hot));
			}else{
				iv_air_model.setText(context.getResources().getString(R.string.air_model));
			}
		}
	}
	
	//风力改为成文字
	public void selectSpeed(){
		// Speed codes are the same for every subtype: A0 is auto, A1 low, A2 middle, A3 high, and
		// anything else shows the generic label.
		if (speed.equals("A0")) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_model_auto));
		} else if (speed.equals("A1")) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed_low));
		} else if (speed.equals("A2")) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed_middle));
		} else if (speed.equals("A3")) {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed_high));
		} else {
			iv_air_windspeed.setText(context.getResources().getString(R.string.air_wind_speed));
		}
	}
}
