/*
 * Controls one two-channel light: a full-color RGB channel and a cold/warm (CW) channel, shown as
 * two tabs of which only one is visible at a time. initData finds the device by the "device_id"
 * extra in the shared GlobalData list, and the visible tab decides which channel setSwitch reads
 * into the views and which switch flag sendData encodes. Switch taps, the color wheel and the seek
 * bars write into fields of that device object, then sendData sends it either as a raw byte frame
 * over the parent's LAN socket or as a CMD08 command through PublicCmdHelper. Server replies and
 * LAN notifications re-read the device and refresh the switches and bars.
 */
package com.prirolia.activities.light;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.custom_view.BitmapTouchChecker;
import com.prirolia.custom_view.CircleImageView;
import com.prirolia.custom_view.IrregularButton;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD60_SetMatchStatus;
import com.prirolia.protocol.cmd.server.CMD09_ServerControlResult;
import com.prirolia.protocol.cmd.server.CMD61_ServerBeginMatchStatus;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.util.Util;

/**
 * RGB+CW灯
 * 
 */
public class Light_RGB_CWActivity extends ParActivity implements View.OnClickListener, CircleImageView.OnCircleImageViewChangeListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Reassigned to this in onCreate; used mainly for toasts and resources.
	 */
	Context context = Light_RGB_CWActivity.this;
	/**
	 * The object found in the GlobalData list by id, so the writes made on this screen change that
	 * list entry.
	 */
	private LightRGBDevice device;
	private String device_id;
	private ImageView img_return, iv_device_msg_light, iv_switch_cw, iv_switch_bg_cw, iv_model_rgb;
	private CircleImageView circleImageView_rgb;
	private TextView tv_room, tv_rgb, tv_model_rgb, tv_cw;
	private IrregularButton irr_switch_rgb;
	private SeekBar seek_model_speed_rgb, seek_light_rgb, seek_light_cw, seek_color_temp_cw;
	private LinearLayout ll_color_temp_cw, ll_label, layout_rgb, layout_cw;
	/**
	 * switch_flag_rgb follows power index 1 and switch_flag_cw follows index 0, as loaded by
	 * setSwitch; sendData turns the visible tab's flag into the frame's third byte.
	 */
	private boolean switch_flag_rgb, switch_flag_cw;
	/**
	 * Current RGB mode, cycled 0..15 by the mode button and synced from device.mode in setSwitch.
	 */
	private int modelnum_rgb;
	private ImageView iv_time, iv_remote_control;
	/**
	 * Passed unchanged to TimerActivity as the "single" extra.
	 */
	private int single = 3;
	/**
	 * Set when the device has no power entries; the timer button then shows a toast instead of
	 * opening TimerActivity.
	 */
	private boolean isnull = false;
	/**
	 * 0红 1绿 2蓝
	 */
	private int[] rgb_rgb = new int[3];
	/**
	 * Last scaled seek bar value for each tab, written by onProgressChanged and copied into a
	 * device field by sendOnMain.
	 */
	private int remark_rgb = 0, remark_cw = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rgb_cw_light);
		context = this;
		// If this is null, initData shows an error toast and device stays null.
		device_id = getIntent().getStringExtra("device_id");
		initView();
		initListener();
		// switchlabel changes views only when the RGB layout is currently GONE.
		switchlabel(0);
		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 9:// 设备服务器返回按钮控制结果
					CMD09_ServerControlResult cmd09 = (CMD09_ServerControlResult) msg.obj;
					initData();
					if (device != null) {
						// Only mode is taken from the reply's status; every other field comes from
						// the GlobalData entry that initData just reloaded.
						device.mode = ((LightRGBDevice) cmd09.status).mode;
						setSwitch(device);
					}
					break;
				case 97:// 设备服务器返回进入配对状态
					CMD61_ServerBeginMatchStatus cmd61 = (CMD61_ServerBeginMatchStatus) msg.obj;
					if (cmd61.success) {
						Util.showToast(context, getResources().getString(R.string.entered_the_pairing_state));
					}
					break;
				}
			}
		});
	}

	@Override
	public void receiveCMDFC(Message msg) {
		CMDFC_ServerNotifiOnline cmdfc = (CMDFC_ServerNotifiOnline) msg.obj;
		// Refreshes only when the notification lists this device's id, stops at the first match,
		// and always passes the message on to the parent.
		for (Device de : cmdfc.deviceList)
			if (device != null && de.id.equals(device.id)) {
				initData();
				setSwitch(device);
				setSeekBarValue();
				break;
			}
		super.receiveCMDFC(msg);
	}

	private void initView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		iv_time = (ImageView) findViewById(R.id.iv_time);
		iv_remote_control = (ImageView) findViewById(R.id.iv_remote_control);
		iv_device_msg_light = (ImageView) findViewById(R.id.iv_device_msg_light);
		tv_rgb = (TextView) findViewById(R.id.tv_rgb);
		tv_cw = (TextView) findViewById(R.id.tv_cw);
		ll_label = (LinearLayout) findViewById(R.id.ll_label);

		tv_room = (TextView) findViewById(R.id.tv_room);
		layout_rgb = (LinearLayout) findViewById(R.id.layout_rgb);

		iv_model_rgb = (ImageView) findViewById(R.id.iv_model);
		tv_model_rgb = (TextView) findViewById(R.id.tv_model);// 模式数
		circleImageView_rgb = (CircleImageView) findViewById(R.id.cpv);
		irr_switch_rgb = (IrregularButton) findViewById(R.id.irr_switch);
		seek_light_rgb = (SeekBar) findViewById(R.id.seek_light_rgb);
		seek_model_speed_rgb = (SeekBar) findViewById(R.id.seek_model_speed);

		layout_cw = (LinearLayout) findViewById(R.id.layout_cw);
		iv_switch_cw = (ImageView) findViewById(R.id.iv_switch);
		iv_switch_bg_cw = (ImageView) findViewById(R.id.iv_switch_bg);
		seek_light_cw = (SeekBar) findViewById(R.id.seek_light_cw);
		seek_color_temp_cw = (SeekBar) findViewById(R.id.seek_color_temp);
		ll_color_temp_cw = (LinearLayout) findViewById(R.id.ll_color_temp);

		initData();
		// The irregular switch button checks its touches against this bitmap.
		Bitmap bitmap_ok = BitmapFactory.decodeResource(getResources(), R.drawable.btn_rgb_switch_open);
		BitmapTouchChecker checker = new BitmapTouchChecker(bitmap_ok);
		irr_switch_rgb.setTouchChecker(checker);
		circleImageView_rgb.setRGB(switch_flag_rgb);
		irr_switch_rgb.setSelected(switch_flag_rgb);
		if (device != null) {
			if (device.power.size() == 0) {// 多少路
				isnull = true;
			} else {
				// For type 12 the color-temperature row is hidden, but the CW bars are still
				// filled below.
				if (device.type == 12) {
					ll_color_temp_cw.setVisibility(View.GONE);
				} else {
					// A device value of 15 maps to progress 100 ((15 * 20 + 2) / 3). A colortemp of
					// 127 maps to progress 100 (127 / 1.27).
					seek_light_cw.setProgress((device.brightness1 * 20 + 2) / 3);
					if (device.colortemp == 0)
						seek_color_temp_cw.setProgress(0);
					else
						seek_color_temp_cw.setProgress((int) (device.colortemp / 1.27));
				}
				setSwitch(device);// 切换哪个开关状态
				seek_light_rgb.setProgress((device.brightness2 * 20 + 2) / 3);// 全彩亮度
				// freq 0 stays at progress 0; otherwise, for example, freq 6 gives (120 + 2) / 3 =
				// 40.
				if (device.freq == 0)
					seek_model_speed_rgb.setProgress(0);
				else
					seek_model_speed_rgb.setProgress((device.freq * 20 + 2) / 3);// 全彩速度

				seek_light_cw.setProgress((device.brightness1 * 20 + 2) / 3);// 冷暖亮度
				// A colortemp of 64 gives 64 / 1.27 = 50.39, truncated to progress 50.
				if (device.colortemp == 0)
					seek_color_temp_cw.setProgress(0);
				else
					seek_color_temp_cw.setProgress((int) (device.colortemp / 1.27));// 冷暖色温

			}
		}
	}

	private void initListener() {
		img_return.setOnClickListener(this);
		iv_time.setOnClickListener(this);
		iv_device_msg_light.setOnClickListener(this);
		iv_remote_control.setOnClickListener(this);

		tv_rgb.setOnClickListener(this);
		tv_cw.setOnClickListener(this);

		circleImageView_rgb.setOnCircleImageViewChange(this);

		seek_light_rgb.setOnSeekBarChangeListener(this);
		seek_model_speed_rgb.setOnSeekBarChangeListener(this);

		seek_light_cw.setOnSeekBarChangeListener(this);
		seek_color_temp_cw.setOnSeekBarChangeListener(this);
		irr_switch_rgb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag flips first, so the power entries and views below get the new state.
				switch_flag_rgb = !switch_flag_rgb;
				// Power index 0 is the CW channel and index 1 is the RGB channel. Toggling RGB
				// always turns CW off, so the two are never on together from this screen. The
				// channels are written only when power has at least two entries.
				if (device.power.size() >= 2) {
					device.power.get(0).on = false;// 0路灯关
					device.power.get(1).on = switch_flag_rgb;
				}
				if (circleImageView_rgb != null) {
					circleImageView_rgb.setEnabled(switch_flag_rgb);
					circleImageView_rgb.setRGB(switch_flag_rgb);
					irr_switch_rgb.setSelected(switch_flag_rgb);
				}
				seek_model_speed_rgb.setEnabled(switch_flag_rgb);
				seek_light_rgb.setEnabled(switch_flag_rgb);
				// The RGB tab is visible here, so sendData encodes switch_flag_rgb.
				sendData();
			}
		});
		iv_model_rgb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps after 15: mode 14 becomes 15, mode 15 becomes 0.
				if (modelnum_rgb != 15) {
					modelnum_rgb++;
				} else {
					modelnum_rgb = 0;
				}
				device.mode = modelnum_rgb;
				if (circleImageView_rgb != null) {
					tv_model_rgb.setText(getResources().getString(R.string.air_model) + modelnum_rgb);
				}
				// Sends only when there are exactly two power entries; otherwise the new mode is
				// stored in device.mode and not sent.
				if (device.power != null && device.power.size() == 2) {
					device.power.get(0).on = false;// 0路灯关,1路打开
					device.power.get(1).on = true;
					sendData();
				}
			}
		});
		// Mirrors the RGB switch: turning CW on or off always turns RGB off, and nothing is sent
		// unless there are exactly two power entries.
		iv_switch_cw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch_flag_cw = !switch_flag_cw;
				if (device.power != null && device.power.size() == 2) {
					device.power.get(0).on = switch_flag_cw;
					device.power.get(1).on = false;
					sendData();
				}
				// The enabled state of the bars follows the flag even when nothing was sent.
				seek_color_temp_cw.setEnabled(switch_flag_cw);
				seek_light_cw.setEnabled(switch_flag_cw);
				iv_switch_bg_cw.setSelected(switch_flag_cw);
				iv_switch_cw.setSelected(switch_flag_cw);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, so changes made on other screens reach the switches.
		initData();
		if (device != null) {
			tv_room.setText(device.name);
			if (device.power.size() == 0) {// 多少路
				isnull = true;
				return;
			} else {
				setSwitch(device);
			}
		} else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}
		// Analytics page tracking, closed in onPause with the same page name.
		MobclickAgent.onPageStart("RGB+CW灯");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RGB+CW灯");
		MobclickAgent.onPause(context);
	}

	/**
	 * 设置开关状态
	 * 
	 * @param rgbdevice
	 */
	public void setSwitch(LightRGBDevice rgbdevice) {
		// Takes the passed object as the current device and reads only the visible tab's channel:
		// power index 1 for RGB, index 0 for CW. Both branches read the power list by index, so at
		// least two entries are needed on the RGB tab.
		device = rgbdevice;
		if (layout_rgb.getVisibility() == View.VISIBLE) {// 全彩
			switch_flag_rgb = device.power.get(1).on;
			seek_light_rgb.setEnabled(switch_flag_rgb);
			seek_model_speed_rgb.setEnabled(switch_flag_rgb);
			iv_model_rgb.setEnabled(switch_flag_rgb);
			rgb_rgb[0] = device.r;
			rgb_rgb[1] = device.g;
			rgb_rgb[2] = device.b;
			if (circleImageView_rgb != null) {
				circleImageView_rgb.setEnabled(switch_flag_rgb);
				circleImageView_rgb.setRGB(switch_flag_rgb);
				irr_switch_rgb.setSelected(switch_flag_rgb);
				// Keeps the mode button counting on from the device's current mode.
				modelnum_rgb = rgbdevice.mode;
				tv_model_rgb.setText(getResources().getString(R.string.air_model) + modelnum_rgb);
			}
		} else {// 冷暖光
			switch_flag_cw = rgbdevice.power.get(0).on;
			seek_color_temp_cw.setEnabled(switch_flag_cw);
			seek_light_cw.setEnabled(switch_flag_cw);
			iv_switch_bg_cw.setSelected(switch_flag_cw);
			iv_switch_cw.setSelected(switch_flag_cw);
		}

	}

	/**
	 * Linear search by id while holding the lock of the shared list. If no entry matches, device
	 * keeps its previous value; a failed cast or other exception is printed and also leaves device
	 * unchanged.
	 */
	private void initData() {
		try {
			if (device_id != null) {
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						Device device_temp = GlobalData.getInfos().get(i);
						if (device_temp.id.equals(device_id)) {
							device = (LightRGBDevice) device_temp;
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

	private void sendData() {
		// checkIsNet chooses the LAN socket path; otherwise the device goes to the server as a
		// CMD08.
		if (checkIsNet(device)) {
			// The socket is looked up by the parent id pid, not by the device id; with no socket
			// nothing is sent.
			lanSocketClient = GlobalData.tcps.get(device.pid);
			byte h = 0;
			if (lanSocketClient != null) {
				lanSocketClient.setOnSocketListener(this);
				// Only the visible tab's flag counts: RGB on gives 0x40, CW on gives 0x80, and off
				// gives 0.
				if (layout_rgb.getVisibility() == View.VISIBLE) {
					h = (byte) (switch_flag_rgb ? 0x40 : 0);
				} else {
					h = (byte) (switch_flag_cw ? 0x80 : 0);
				}
				// Twelve bytes: the constants 11 and 3, the switch byte, then the device fields in
				// this order. Each cast keeps only the low 8 bits, for example r = 200 becomes
				// (byte) -56, bit pattern 0xC8.
				final byte[] controlData = { 11, 3, h, (byte) device.brightness1, (byte) device.colortemp, (byte) device.brightness2, (byte) device.r, (byte) device.g, (byte) device.b, (byte) device.mode, (byte) device.freq, (byte) device.reserve };

				if (!lanSocketClient.isConnected()) {
					// When the socket is down, the frame is kept in noSendDatas instead of sent,
					// and a connection to the parent's devip on port 220 is started.
					noSendDatas = controlData;
					for (int i = 0; i < GlobalData.infos.size(); i++) {
						Device info = GlobalData.infos.get(i);
						if (info.id.equals(device.pid)) {
							final String ip = info.netinfo.devip;
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Socket connect is network I/O, which Android does not allow
									// on the main thread, hence the background thread.
									lanSocketClient.connect(ip, 220);
								}
							}).start();
							break;
						}
					}
					return;
				}
				lanSocketClient.sendControlData(device.id, controlData);
			}
		} else {
			// If the server connection is also down, an error toast is shown and the change stays
			// only in the local object.
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(device);
				PublicCmdHelper.getInstance().sendCmd(cmd08);
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			// 返回键
			this.onBackPressed();
			break;
		// Sends the single byte 0x80 as match data, split between LAN and server like sendData;
		// the server's reply arrives as case 97 in onCreate.
		case R.id.iv_remote_control:
			if (checkIsNet(device)) {
				lanSocketClient = GlobalData.tcps.get(device.pid);
				if (lanSocketClient != null) {
					lanSocketClient.setOnSocketListener(this);
					if (lanSocketClient.isConnected()) {
						lanSocketClient.sendMatchData(device_id, new byte[] { (byte) 0x80 });
					} else {
						noSendDatas = new byte[] { (byte) 0x80 };
						for (int i = 0; i < GlobalData.infos.size(); i++) {
							Device info = GlobalData.infos.get(i);
							if (info.id.equals(device.pid)) {
								final String ip = info.netinfo.devip;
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
				// Server path: a CMD60 carrying 0x80 and the device id.
				CMD60_SetMatchStatus cmd60 = new CMD60_SetMatchStatus((short) 0x80, device_id);
				PublicCmdHelper.getInstance().sendCmd(cmd60);
			}
			break;
		case R.id.iv_time:
			if (isnull) {
				Util.showToast(context, context.getResources().getString(R.string.entered_the_pairing_state));
			} else {
				Intent intent = new Intent(this, TimerActivity.class);
				intent.putExtra("single", single);
				intent.putExtra("device_id", device_id);
				startActivity(intent);
			}
			break;
		case R.id.iv_device_msg_light:
			Intent intent = new Intent(this, Device_MsgActivity.class);
			intent.putExtra("device_id", device_id);
			startActivity(intent);
			break;
		case R.id.tv_rgb:
			switchlabel(0);
			break;
		case R.id.tv_cw:
			switchlabel(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns early when the requested tab is already showing, so the selection states change only
	 * on a real switch. It does not call setSwitch, so the new tab's flag is not reloaded here.
	 */
	private void switchlabel(int tabNum) {
		if (tabNum == 0) {
			if (layout_rgb.getVisibility() != View.GONE) {
				return;
			}
			layout_rgb.setVisibility(View.VISIBLE);
			layout_cw.setVisibility(View.GONE);
			ll_label.setBackgroundResource(R.drawable.img_label_rgb);
		} else {
			if (layout_cw.getVisibility() != View.GONE) {
				return;
			}
			layout_cw.setVisibility(View.VISIBLE);
			layout_rgb.setVisibility(View.GONE);
			ll_label.setBackgroundResource(R.drawable.img_label_cw);
		}
		tv_rgb.setSelected((tabNum == 0));
		tv_cw.setSelected((tabNum == 1));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onTouchDown(CircleImageView sender) {
		// Down and move only track the color; only onTouchUp sends, so one drag sends one command.
		rgb_rgb = sender.getRGB();
	}

	@Override
	public void onTouchMove(CircleImageView sender) {
		rgb_rgb = sender.getRGB();
	}

	@Override
	public void onTouchUp(CircleImageView sender) {
		rgb_rgb = sender.getRGB();
		// Index 2 copies the color into the device and sets mode 0.
		sendOnMain(2);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The visible tab decides both the scaling and which remark field is written.
		if (layout_rgb.getVisibility() == View.VISIBLE) {
			// The seek bar progress is scaled to the device range by 0.15. For example, progress
			// 100 gives 15, which matches the 20/3 factor used when filling the bars ((15 * 20 + 2)
			// / 3 = 100). RGB brightness has a floor of 1, while RGB speed may reach 0.
			remark_rgb = (int) (progress * 0.15);
			if (seekBar == seek_light_rgb) {// 亮度
				if (remark_rgb < 1) {
					remark_rgb = 1;
				}
			} else if (seekBar == seek_model_speed_rgb) {// 速度
				if (remark_rgb < 1) {
					// Speed may drop to 0: progress 5 gives 0.75, truncated to 0.
					remark_rgb = 0;
				}
			}
		} else {
			if (seekBar == seek_light_cw) {// 亮度
				remark_cw = (int) (progress * 0.15);
			} else if (seekBar == seek_color_temp_cw) {// 色温
				// Progress 100 gives 127, the inverse of the / 1.27 used to fill this bar; values
				// below 1 are raised to 1.
				remark_cw = (int) (progress * 1.27);
			}
			if (remark_cw < 1) {
				remark_cw = 1;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// remark_* is shared by both bars of a tab and is also rewritten when setProgress is
		// called from code, so it is recomputed from this bar before sending.
		onProgressChanged(seekBar, seekBar.getProgress(), true);
		if (layout_rgb.getVisibility() == View.VISIBLE) {
			if (seekBar == seek_light_rgb) {// 亮度
				// sendOnMain index 0 means brightness and 1 means speed or color temperature,
				// depending on the tab.
				sendOnMain(0);
			} else if (seekBar == seek_model_speed_rgb) {// 速度
				sendOnMain(1);
			}
		} else {
			if (seekBar == seek_light_cw) {// 亮度
				sendOnMain(0);
			} else if (seekBar == seek_color_temp_cw) {// 色温
				sendOnMain(1);
			}
		}
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// Views are updated, so the refresh is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initData();
				setSwitch(device);
			}
		});
	}

	@Override
	public void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		super.lanReceiveStatusChangeNotification(serverCmd);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initData();
				setSwitch(device);
				// Unlike a control result, a status change also refreshes the seek bars.
				setSeekBarValue();
			}
		});
	}

	private void setSeekBarValue() {
		if (layout_rgb.getVisibility() == View.VISIBLE) {// 全彩
			// Bars are refreshed only when the visible channel is on.
			if (switch_flag_rgb) {
				seek_light_rgb.setProgress((device.brightness2 * 20 + 2) / 3);// 全彩亮度
				if (device.freq == 0)
					seek_model_speed_rgb.setProgress(0);
				else
					seek_model_speed_rgb.setProgress((device.freq * 20 + 2) / 3);// 全彩速度
			}
		} else {// 冷暖光
			if (switch_flag_cw) {
				seek_light_cw.setProgress((device.brightness1 * 20 + 2) / 3);// 亮度
				if (device.colortemp == 0)
					seek_color_temp_cw.setProgress(0);
				else
					seek_color_temp_cw.setProgress((int) (device.colortemp / 1.27));// 色温
			}
		}
	}

	/**
	 * Stores the matching remark value or color in the device field for the visible tab, then
	 * always sends. For example, CW brightness at progress 60 gives remark 9, so brightness1
	 * becomes 9. Index 2 is ignored on the CW tab.
	 */
	private void sendOnMain(final int i) {

		if (layout_rgb.getVisibility() == View.VISIBLE) {// 全彩
			if (i == 0) {// 亮度
				device.brightness2 = remark_rgb;
			} else if (i == 1) {// 速度
				device.freq = remark_rgb;
			} else if (i == 2) {// 颜色
				device.r = rgb_rgb[0];
				device.g = rgb_rgb[1];
				device.b = rgb_rgb[2];
				// Picking a color always switches back to mode 0.
				device.mode = 0;// 全彩灯常亮
			}
		} else {// 冷暖光
			if (i == 0) {// 亮度
				device.brightness1 = remark_cw;
			} else if (i == 1) {// 色温
				device.colortemp = remark_cw;
			}
		}
		sendData();
	}

}
