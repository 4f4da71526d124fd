/*
 * Shows the energy, power, current and voltage of one air-conditioner device and works out an
 * electricity cost from the energy reading. The device is found by the intent's "device_id" in
 * GlobalData.getInfos(), and judgeType picks how to read it: type 0xfe is decoded from its hex
 * devdata, type 0x0A is read from ready fields. Each refresh fills the str_* fields, setData
 * pushes them to the four TextViews, and setcost caches the energy as a number for the cost
 * dialog. Refreshes come from onResume, handler message 9 and online notifications, and a
 * TranDevice is also queried every 6 seconds until back or onStop.
 */
package com.prirolia.activities.air;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.DialogWithChangeName_Tip;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.MyApplication;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @des 电量
 */
public class Air_PowerInfoActivity extends ParActivity implements View.OnClickListener {
	Context context = Air_PowerInfoActivity.this;
	
	TextView txt_kwh, txt_w, txt_a, txt_v;
	LinearLayout layout_info;
	RelativeLayout layout_round;
	Button btn_clear;
	TextView txt_num;
	ImageView img_electricity_cost;
	
	String device_id;
	Device device;
	/**
	 * Set by judgeType to say which decode path the current device uses; at most one is true after
	 * a type 0xfe or 0x0A device is seen.
	 */
	boolean tran_flag = false;
	boolean air_A_flag = false;
	AirTypeADevice airTypeADevice;
	TranDevice tranDevice;
	/**
	 * Formatted readings shared by refreshView, refreshView_A, setData and setcost; null until a
	 * device has been decoded, which setData shows as "0.0".
	 */
	String str_els, str_pow, str_ec, str_ev;// 电量 功率 电流 电压
	/**
	 * Numeric energy in kWh, multiplied by the entered price in the cost dialog.
	 */
	double els;
	float price;
	
	/**
	 * Non-null only while the periodic query runs, so startTimer6s never schedules a second timer.
	 */
	Timer timer6s;
	
	@Override
	protected void onResume() {
		// device is null when the id was not found, and judgeType reads device.type, so it is only
		// called once a device exists.
		if(device != null) judgeType();
		setData(str_els, str_pow, str_ec, str_ev);
		setcost(str_els);
		if(tran_flag) startTimer6s();
		
		super.onResume();
		MobclickAgent.onPageStart("空调数据"); // 统计页面
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("空调数据"); // 统计页面
		MobclickAgent.onPause(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_powerinfo);
		
		// Null when the caller sent no id; initData then shows an error toast instead of looking
		// up a device.
		device_id = getIntent().getStringExtra("device_id");
		if (myApplication == null) {
			myApplication = (MyApplication) getApplication();
			sPreferenceUtil = myApplication.sPreferenceUtil;
		}
		
		findView();
		initData();
		
		// Message arg1 9 reloads the device from the global list and redraws everything; other
		// values are ignored.
		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner()
		{
			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1)
				{
				case 9: // 刷新全部数据
					initData();
					judgeType();
					setData(str_els, str_pow, str_ec, str_ev);
					setcost(str_els);
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * 初始化控件
	 */
	public void findView() {
		layout_info = (LinearLayout) findViewById(R.id.layout_info);
		txt_kwh = (TextView) findViewById(R.id.txt_kwh);
		txt_w = (TextView) findViewById(R.id.txt_w);
		txt_a = (TextView) findViewById(R.id.txt_a);
		txt_v = (TextView) findViewById(R.id.txt_v);
		txt_num = (TextView) findViewById(R.id.txt_num);
		img_electricity_cost = (ImageView) findViewById(R.id.img_electricity_cost);
		layout_round = (RelativeLayout) findViewById(R.id.layout_round);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		
		img_electricity_cost.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		txt_num.setTextSize(60);
		
		// layout_info spans the screen width at 0.7 of that height, e.g. 1080 px wide gives 1080 x
		// 756.
		ViewGroup.LayoutParams params = layout_info.getLayoutParams();
		params.width = Utils.getScreenWidth((Activity) context);
		params.height = (int) (Utils.getScreenWidth((Activity) context) * 0.7);
		layout_info.setLayoutParams(params);
		
		// layout_round is a square half the screen width, e.g. 540 x 540 on a 1080 px screen.
		ViewGroup.LayoutParams params_round = layout_round.getLayoutParams();
		params_round.width = Utils.getScreenWidth((Activity) context) / 2;
		params_round.height = Utils.getScreenWidth((Activity) context) / 2;
		layout_round.setLayoutParams(params_round);
		
	}
	
	/**
	 * 获取部分device对象
	 */
	private void initData() {
		try {
			if (device_id != null) {
				// The shared device list is locked so it cannot change between size() and get();
				// if no id matches, device keeps its previous value.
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
	 * Called with a server online notification; the page redraws at most once, on the first entry
	 * whose id matches this device.
	 */
	@Override
	public void receiveCMDFC(Message msg) {
		CMDFC_ServerNotifiOnline cmdfc = (CMDFC_ServerNotifiOnline) msg.obj;
		Device dStatus = null;
		for (int i = 0; i < cmdfc.deviceList.size(); i++) {
			dStatus = cmdfc.deviceList.get(i);
			// Only a notification that includes this page's device triggers a refresh; a null
			// device, when the id was not found, is skipped.
			if (device == null || !dStatus.id.equals(device.id))
				continue;
			initData();
			judgeType();
			setData(str_els, str_pow, str_ec, str_ev);
			setcost(str_els);
			break;
		}
		super.receiveCMDFC(msg);
	};
	
	/**
	 * Decodes a TranDevice hex state: 28 bytes (56 hex chars) or 32 bytes, with the 32-byte layout
	 * shifted by 4. Bytes 1..16 (or 5..20) are copied into GlobalData.set_air, then the readings
	 * follow as little-endian values; any other length leaves the fields unchanged.
	 */
	private void refreshView(String state) {
		byte[] stateByte = Util.hexStringToBytes(state);
		if(stateByte.length == 28) {
			GlobalData.set_air[1] = stateByte[1];
			GlobalData.set_air[2] = stateByte[2];
			GlobalData.set_air[3] = stateByte[3];
			GlobalData.set_air[4] = stateByte[4];
			GlobalData.set_air[5] = stateByte[5];
			GlobalData.set_air[6] = stateByte[6];
			GlobalData.set_air[7] = stateByte[7];
			GlobalData.set_air[8] = stateByte[8];
			GlobalData.set_air[9] = stateByte[9];
			GlobalData.set_air[10] = stateByte[10];
			GlobalData.set_air[11] = stateByte[11];
			GlobalData.set_air[12] = stateByte[12];
			GlobalData.set_air[13] = stateByte[13];
			GlobalData.set_air[14] = stateByte[14];
			GlobalData.set_air[15] = stateByte[15];
			GlobalData.set_air[16] = stateByte[16];
		} else if(stateByte.length == 32) {
			GlobalData.set_air[1] = stateByte[5];
			GlobalData.set_air[2] = stateByte[6];
			GlobalData.set_air[3] = stateByte[7];
			GlobalData.set_air[4] = stateByte[8];
			GlobalData.set_air[5] = stateByte[9];
			GlobalData.set_air[6] = stateByte[10];
			GlobalData.set_air[7] = stateByte[11];
			GlobalData.set_air[8] = stateByte[12];
			GlobalData.set_air[9] = stateByte[13];
			GlobalData.set_air[10] = stateByte[14];
			GlobalData.set_air[11] = stateByte[15];
			GlobalData.set_air[12] = stateByte[16];
			GlobalData.set_air[13] = stateByte[17];
			GlobalData.set_air[14] = stateByte[18];
			GlobalData.set_air[15] = stateByte[19];
			GlobalData.set_air[16] = stateByte[20];
		} else {
			return;
		}
		
		if(stateByte.length == 28) {
			// Four bytes, low byte first, in hundredths of a kWh: bytes 17..20 = 10 27 00 00 give
			// 0x2710 = 10000, so 100.00 and "100.000".
			els = (((stateByte[20] & 0xff) << 24) + ((stateByte[19] & 0xff) << 16) + ((stateByte[18] & 0xff) << 8) + (stateByte[17] & 0xff)) / 100.0f;
		} else {
			els = (((stateByte[24] & 0xff) << 24) + ((stateByte[23] & 0xff) << 16) + ((stateByte[22] & 0xff) << 8) + (stateByte[21] & 0xff)) / 100.0f;
		}
		str_els = String.format("%.3f", els);
		
		if(stateByte.length == 28) {
			// Two bytes in ten-thousandths: 0x2710 = 10000 gives 1.000.
			float pow = (((stateByte[22] & 0xff) << 8) + (stateByte[21] & 0xff)) / 10000.0f;
			str_pow = String.format("%.3f", pow);
		} else {
			float pow = (((stateByte[26] & 0xff) << 8) + (stateByte[25] & 0xff)) / 10000.0f;
			str_pow = String.format("%.3f", pow);
		}
		
		if(stateByte.length == 28) {
			// Two bytes in tenths of a volt: byte 23 = 0x98 and byte 24 = 0x08 give 0x0898 = 2200,
			// shown as "220.0".
			float voltage = (((stateByte[24] & 0xff) << 8) + (stateByte[23] & 0xff)) / 10.0f;
			str_ev = String.format("%.1f", voltage);
		} else {
			float voltage = (((stateByte[28] & 0xff) << 8) + (stateByte[27] & 0xff)) / 10.0f;
			str_ev = String.format("%.1f", voltage);
		}
		
		if(stateByte.length == 28) {
			// Two bytes in thousandths of an amp: 0x03E8 = 1000 gives "1.000".
			float current = (((stateByte[26] & 0xff) << 8) + (stateByte[25] & 0xff)) / 1000.0f;
			str_ec = String.format("%.3f", current);
		} else {
			float current = (((stateByte[30] & 0xff) << 8) + (stateByte[29] & 0xff)) / 1000.0f;
			str_ec = String.format("%.3f", current);
		}
	}
	/**
	 * Type 0x0A devices already carry decoded values, so they are only formatted to three
	 * decimals, and setcost updates els at once.
	 */
	private void refreshView_A() {
		str_els = String.format("%.3f", airTypeADevice.ttpower);
		str_pow = String.format("%.3f", airTypeADevice.kw);
		str_ev = String.format("%.3f", airTypeADevice.voltage);
		str_ec = String.format("%.3f", airTypeADevice.current);
		setcost(str_els);
	}
	
	private void startTimer6s() {
		if(timer6s == null) {
			timer6s = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					sendQueryData();
				}
			};
			// First query fires 6 s after start, then every 6 s, on the Timer's own thread.
			timer6s.schedule(task, 6000, 6000);
		}
	}
	
	private void cancelTimer6s() {
		if(timer6s != null) {
			timer6s.cancel();
			// Cleared so a later onResume can start a fresh timer; a cancelled Timer cannot be
			// reused.
			timer6s = null;
		}
	}
	
	private void sendQueryData() {
		if (tranDevice == null) {
			// Runs on the timer thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Util.showToast(context, context.getResources().getString(R.string.er114));
				}
			});
		} else {
			byte[] stateByte = Util.hexStringToBytes(tranDevice.id);
			byte[] bs = new byte[9];
			bs[0] = stateByte[0];
			bs[1] = stateByte[1];
			bs[2] = stateByte[2];
			bs[3] = stateByte[3];
			bs[4] = stateByte[4];
			bs[5] = stateByte[5];
			bs[6] = stateByte[6];
			bs[7] = 0x01;
			bs[8] = (byte) 0x07;
			
			if (PublicCmdHelper.getInstance().isConnected()) {
				// Sets devdata to the single byte 07 and sends it as a control command, only while
				// the connection is up; otherwise the tick is skipped.
				tranDevice.devdata = Util.bytesToHexString(new byte[]{7});
				CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(tranDevice);
				PublicCmdHelper.getInstance().sendCmd(cmd08);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.img_electricity_cost:// 设置电价
			new DialogWithChangeName_Tip(context, context.getResources().getString(R.string.local_electricity_cost), context.getResources().getString(R.string.is_rmb), String.valueOf(sPreferenceUtil.getPrice()), new DialogWithChangeName_Tip.CallBackListener_() {
				@Override
				public void callback(String content) {
					if (content != null && !content.equals("")) {
						try {
							price = Float.parseFloat(content);
							
							// Cost = price times cached energy, rounded to whole units: price 0.6
							// with els 100.0 gives 60 and "60". Smaller text sizes are used as the
							// number grows past 100 and 1000 so it fits.
							float sump = (float) (price * Double.parseDouble(String.valueOf(els)));
							String str = String.format("%.0f", sump);
							if (str == null) {
								str = "0";
							}
							
							if (sump > 0 && sump < 100) {
								txt_num.setTextSize(60);
							} else if (sump > 100 && sump < 1000) {
								txt_num.setTextSize(50);
							} else if (sump > 1000 && sump < 10000) {
								txt_num.setTextSize(40);
							}
							txt_num.setText(str);
							// The price is stored only after a successful parse and display; a
							// non-numeric entry shows an error toast and keeps the old price.
							sPreferenceUtil.setPrice(price);
							
						} catch (Exception e) {
							Util.showToast(context, context.getResources().getString(R.string.illegal_numbers_or_equipment_is_not_online));
						}
						
					}
				}
			}).show();
			break;
		case R.id.btn_clear:// 数据清空

			new DialogWithOkAndCancel(context, context.getResources().getString(R.string.data_clear), context.getResources().getString(R.string.is_data_clear), new DialogWithOkAndCancel.DelListener() {

				@Override
				public void callbacks() {
					// Only the shown cost is reset; els and the stored price are kept, so the next
					// price entry recomputes it.
					txt_num.setText("0");
				}
			}).show();
			
			break;

		}

	}
	
	@Override
	public void onBackPressed() {
		// The timer is stopped before finishing so no query keeps firing after the page closes.
		cancelTimer6s();
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Needs a non-null device. For a type other than 0xfe or 0x0A the flags keep their earlier
	 * values, so the last decode path is reused.
	 */
	private void judgeType() {
		if (device.type == 0xfe) {
			tranDevice = (TranDevice) device;
			tran_flag = true;
			air_A_flag = false;
		} else if (device.type == 0x0A) {
			airTypeADevice = (AirTypeADevice) device;
			tran_flag = false;
			air_A_flag = true;
		}
		if(tran_flag) {
			refreshView(tranDevice.devdata);
		} else if(air_A_flag) {
			refreshView_A();
		}
	}
	
	// 数据显示
	public void setData(String els, String pow, String ec, String ev) {
		// Stored back into the fields so later setcost calls and refreshes see the same values
		// shown on screen.
		str_els = els;
		str_pow = pow;
		str_ec = ec;
		str_ev = ev;

		// 电量
		if (str_els != null) {
			txt_kwh.setText(str_els);
		} else {
			txt_kwh.setText("0.0");
		}
		// 功率
		if (str_pow != null) {
			txt_w.setText(str_pow);
		} else {
			txt_w.setText("0.0");
		}
		// 电流
		if (str_ec != null) {
			txt_a.setText(str_ec);
		} else {
			txt_a.setText("0.0");
		}
		// 电压
		if (str_ev != null) {
			txt_v.setText(str_ev);
		} else {
			txt_v.setText("0.0");
		}
	}

	/**
	 * Converts the formatted energy back into els, the number that the cost dialog multiplies by
	 * the price.
	 */
	public void setcost(String str) {
		// 尚无电量数据时保留原值
		if (str == null) {
			return;
		}
		// Caches the energy reading as a number so the cost dialog can multiply it. The string
		// comes from %.3f in the default locale, so a decimal comma is turned into a point first.
		els = Float.parseFloat(str.replace(',', '.'));
	}
	@Override
	protected void onStop() {
		// Stops the periodic query while the page is hidden; onResume restarts it for a
		// TranDevice.
		cancelTimer6s();
		super.onStop();
	}
}
