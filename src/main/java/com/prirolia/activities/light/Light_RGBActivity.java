/*
 * Screen for one RGB light. It finds the device in the shared device list by the id from the
 * launching intent and shows its power, mode, brightness and speed on the switch, colour wheel and
 * two sliders. User input edits that shared device object and then calls sendData. sendData uses
 * the parent's LAN socket when checkIsNet holds; otherwise it sends a CMD08 command through the
 * shared command helper. Server callbacks (handler message 9, online notices, LAN control results
 * and status changes) re-read the device and redraw the views.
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
import com.prirolia.protocol.cmd.server.CMD61_ServerBeginMatchStatus;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Light_RGBActivity extends ParActivity implements
		View.OnClickListener, CircleImageView.OnCircleImageViewChangeListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Passed to TimerActivity as the "single" extra and not changed in this class.
	 */
	private int single = 1;
	private String device_id;

	private Context context;
	private ImageView iv_model, iv_time, iv_device_msg, img_return,
			iv_remote_control;
	private CircleImageView circleImageView;
	private IrregularButton irr_switch;
	private SeekBar seek_light, seek_model_speed;
	private TextView tv_model, tv_room;

	/**
	 * Stays null until initData finds a matching id, so callers check it before refreshView,
	 * setSeekBarValue or a send.
	 */
	private LightRGBDevice device;
	private List<Power> powerlist = new ArrayList<Power>();
	private int modelnum;
	/**
	 * flag mirrors whether the first power channel is on. isnull marks a device with no power
	 * channels, and while it is set the timer screen stays blocked.
	 */
	private boolean flag, isnull = false;

	/**
	 * rgb holds the last colour read from the wheel. remark holds the last slider value already
	 * scaled to device units; both sliders share it.
	 */
	private int [] rgb = new int[3];
	private int remark = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rgb_light);
		this.context = this;
		device_id = getIntent().getStringExtra("device_id");
		initView();
		initListener();
		setCallbackListerner(new OnHandlerCallbackListerner() {
			
			@Override
			public void viewOperator(Message msg) {
				// arg1 9 reloads and redraws the device; 97 carries the result of a pairing
				// request.
				switch (msg.arg1) {
				case 9:
					initData();
					if (device != null) {
						refreshView();
					}
					break;
				case 97:
					CMD61_ServerBeginMatchStatus mStatus = (CMD61_ServerBeginMatchStatus) msg.obj;
					if (mStatus.success) {
						Util.showToast(context, context.getResources().getString(R.string.entered_the_pairing_state));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// Re-reads the device on every resume so the screen follows the shared list; if no device
		// is found, only the er0 toast is shown.
		initData();
		if (device != null) {
			tv_room.setText(device.name);
			refreshView();
			setSeekBarValue();
		}else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}
		// Page tracking started here is ended under the same page name in onPause.
		MobclickAgent.onPageStart("RGB灯");
		MobclickAgent.onResume(context);
	}

	private void refreshView() {
		// An empty power list counts as off, the same as a first channel that is off.
		if (!device.power.isEmpty() && device.power.get(0).on) {
			flag = true;
		}else {
			flag = false;
		}
		setSwitch(flag);
		modelnum = device.mode;
		tv_model.setText(context.getResources().getString(R.string.air_model) + modelnum);

		powerlist = device.power;
		// With no channels the sliders and mode button are disabled whatever flag is; otherwise
		// they follow flag.
		if (powerlist.size() == 0) {
			isnull = true;
			seek_light.setEnabled(false);
			seek_model_speed.setEnabled(false);
			iv_model.setEnabled(false);
		} else {
			seek_light.setEnabled(flag);
			seek_model_speed.setEnabled(flag);
			iv_model.setEnabled(flag);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RGB灯");
		MobclickAgent.onPause(context);
	}

	@Override
	public void receiveCMDFC(Message msg) {
		if (device != null) {
			CMDFC_ServerNotifiOnline cfc = (CMDFC_ServerNotifiOnline) msg.obj;
			// Refreshes only when the notice lists this device's id, stopping at the first match.
			for (Device de : cfc.deviceList) {
				if (de.id.equals(device.id)) {
					initData();
					refreshView();
					setSeekBarValue();
					break;
				}
			}
		}
		super.receiveCMDFC(msg);
	}

	/**
	 * Runs only when the light is on; while off, the sliders keep whatever position they had. This
	 * maps device values onto the slider range and is the inverse of onProgressChanged, so a
	 * value read back comes out unchanged. For example, brightness2 15 gives (15 * 20 + 2) / 3 =
	 * 100, and freq 8 gives (8 * 20 + 2) / 3 = 54.
	 */
	private void setSeekBarValue() {
		if (flag) {
			seek_light.setProgress((device.brightness2 * 20 + 2) / 3);
			if (device.freq == 0) {
				seek_model_speed.setProgress(0);
			} else {
				seek_model_speed.setProgress((device.freq * 20 + 2) / 3);
			}
		}
	}

	private void initView() {
		iv_remote_control = (ImageView) this.findViewById(R.id.iv_remote_control);
		img_return = (ImageView) this.findViewById(R.id.img_return);
		iv_time = (ImageView) this.findViewById(R.id.iv_time);
		iv_device_msg = (ImageView) this.findViewById(R.id.iv_device_msg);
		iv_model = (ImageView) this.findViewById(R.id.iv_model);
		circleImageView = (CircleImageView) this.findViewById(R.id.cpv);
		irr_switch = (IrregularButton) this.findViewById(R.id.irr_switch);
		seek_light = (SeekBar) this.findViewById(R.id.seek_light);
		seek_model_speed = (SeekBar) this.findViewById(R.id.seek_model_speed);
		tv_model = (TextView) this.findViewById(R.id.tv_model);
		tv_room = (TextView) this.findViewById(R.id.tv_room);
		
		
		// The switch gets a touch checker built from its open-state bitmap.
		Bitmap bitmap_ok = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.btn_rgb_switch_open);
		irr_switch.setTouchChecker(new BitmapTouchChecker(bitmap_ok));
	}

	private void initListener() {
		circleImageView.setOnCircleImageViewChange(this);
		img_return.setOnClickListener(this);
		iv_time.setOnClickListener(this);
		iv_device_msg.setOnClickListener(this);
		iv_model.setOnClickListener(this);
		irr_switch.setOnClickListener(this);
		iv_remote_control.setOnClickListener(this);
		seek_light.setOnSeekBarChangeListener(this);
		seek_model_speed.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.iv_remote_control:
			// Starts pairing. The LAN path sends byte -128, and the cloud path sends CMD60 with
			// 0x80; both carry the same bit pattern 1000 0000.
			if (checkIsNet(device)) {
				// The socket is looked up by the parent id (pid), not by this device's id.
				lanSocketClient = GlobalData.tcps.get(device.pid);
				if (lanSocketClient != null) {
					lanSocketClient.setOnSocketListener(this);
					if (lanSocketClient.isConnected()) {
						lanSocketClient.sendMatchData(device_id,
								new byte[] { -128 });
					} else {
						// The socket is not connected, so the match byte is stored in the
						// inherited noSendDatas field instead of being sent now.
						noSendDatas = new byte[] { -128 };
						// Scans the device list for the parent's entry to get its IP. If no entry
						// matches, no connection is attempted.
						for (int i = 0; i < GlobalData.infos.size(); i++) {
							Device status = GlobalData.infos.get(i);
							if(status.id.equals(device.pid)) {
								final String ip = status.netinfo.devip;
								// The connect to port 220 runs on a new thread, because Android
								// does not allow network calls on the main thread.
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
			}else {
				CMD60_SetMatchStatus mStatus = new CMD60_SetMatchStatus(0x80, device_id);
				PublicCmdHelper.getInstance().sendCmd(mStatus);
			}
			break;
		case R.id.iv_time:
			if (isnull) {
				Util.showToast(context,context.getResources().getString(R.string.del_common_device));
			} else {
				Intent intent_timer = new Intent(this, TimerActivity.class);
				intent_timer.putExtra("single", single);
				intent_timer.putExtra("device_id", device_id);
				startActivity(intent_timer);
			}
			break;
		case R.id.iv_device_msg:
			Intent intent_icon = new Intent(this, Device_MsgActivity.class);
			intent_icon.putExtra("device_id", device_id);
			startActivity(intent_icon);
			break;
		case R.id.irr_switch:
			if (device == null) break;
			// Flips the local state first, then writes it to the device before sending. Unlike
			// refreshView, this path leaves iv_model's enabled state unchanged.
			flag = !flag;
			device.setPower(flag);
			setSwitch(flag);
			seek_light.setEnabled(flag);
			seek_model_speed.setEnabled(flag);
			sendData();
			break;
		case R.id.iv_model:
			if (device == null) break;
			// Modes cycle through 0 to 15; for example 14 becomes 15, and 15 wraps to 0. Choosing
			// a mode also forces the power on.
			if (modelnum != 15) {
				modelnum += 1;
			} else {
				modelnum = 0;
			}
			device.setPower(true);
			device.mode = modelnum;

			sendData();
			break;
		}
	}

	private void initData() {
		try {
			if (device_id != null) {
				// The scan locks the shared list. If the matching entry is not a LightRGBDevice,
				// the cast throws, the catch prints the error, and device keeps its old value. If
				// no id matches, device also keeps its old value.
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							device = (LightRGBDevice) GlobalData.getInfos().get(i);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSwitch(boolean isSwitch) {
		circleImageView.setRGB(isSwitch);
		irr_switch.setSelected(isSwitch);
	}

	@Override
	public void onTouchDown(CircleImageView sender) {
		// Touch down and move only record the colour; only touch up sends it.
		rgb = sender.getRGB();
	}

	@Override
	public void onTouchMove(CircleImageView sender) {
		rgb = sender.getRGB();
	}

	@Override
	public void onTouchUp(CircleImageView sender) {
		rgb = sender.getRGB();
		sendOnMain_Q(2);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Converts a slider position to device units by truncating progress times 0.15; for
		// example 100 gives 15, and 54 gives 8.1, which truncates to 8.
		remark = (int) (progress * 0.15);
		
		if (seekBar == seek_light) {
			// Brightness is held at 1 or more, so this slider never sends 0.
			if (remark < 1) remark = 1;
		} else if (seekBar == seek_model_speed) {
			// Speed may be 0, which setSeekBarValue shows as position 0.
			if (remark < 1) remark = 0;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Recomputes remark from this slider's final position, since remark may still hold the
		// other slider's value.
		onProgressChanged(seekBar, seekBar.getProgress(), true);
		if (seekBar == seek_light) {
			sendOnMain_Q(0);
		} else if (seekBar == seek_model_speed) {
			sendOnMain_Q(1);
		}
	}

	/**
	 * Code 0 sets brightness, 1 sets speed and 2 sets colour. Every change forces the power on,
	 * and a colour pick also resets the mode to 0.
	 */
	private void sendOnMain_Q(int i) {
		if (device == null) return;
		device.setPower(true);
		if (i == 0) {
			device.brightness2 = remark;
		} else if (i == 1) {
			device.freq = remark;
		}else if (i == 2) {
			device.r = rgb[0];
			device.g = rgb[1];
			device.b = rgb[2];
			device.mode = 0;
		}

		sendData();
	}

	private void sendData() {
		if (checkIsNet(device)) {
			lanSocketClient = GlobalData.tcps.get(device.pid);
			if (lanSocketClient != null) {
				// The status byte is -128 (0x80) when on and 0 when off.
				byte sta = 0;
				if (device.isPower()) {
					sta = -128;
				}
				lanSocketClient.setOnSocketListener(this);
				// The packet is 12 bytes: 0x0b, 3, the status byte, then nine device fields in
				// fixed order. Each field is cast to byte, so a value of 200 is sent as -56.
				byte[] controlData = new byte[] { 0x0b, 3, sta,
						(byte) device.brightness1,
						(byte) device.colortemp,
						(byte) device.brightness2,
						(byte) device.r,
						(byte) device.g,
						(byte) device.b,
						(byte) device.mode,
						(byte) device.freq,
						(byte) device.reserve };
				if (!lanSocketClient.isConnected()) {
					// While the socket is down, the packet is stored and a connection to the
					// parent's IP on port 220 is opened on a background thread.
					noSendDatas = controlData;
					for (int i = 0; i < GlobalData.infos.size(); i++) {
						Device status = GlobalData.infos.get(i);
						if(status.id.equals(device.pid)) {
							final String ip = status.netinfo.devip;
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									lanSocketClient.connect(ip, 220);							
								}
							}).start();
							break;
						}
					}
				}else {
					lanSocketClient.sendControlData(device.id, controlData);
				}
			}
		}else {
			// CMD08 is built from the whole device object. If the helper is offline, only a toast
			// is shown, and the local edits stay on the device object unsent.
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(device);
				PublicCmdHelper.getInstance().sendCmd(cmd08);
			}else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
		}
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// LAN callbacks are moved to the UI thread before touching views. A control result redraws
		// the switch and mode but leaves the sliders unchanged.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initData();
				if (device != null) {
					refreshView();
				}
			}
		});
	}
	
	@Override
	public void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		super.lanReceiveStatusChangeNotification(serverCmd);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A status change notice also moves the sliders to the device's values.
				initData();
				if (device != null) {
					refreshView();
					setSeekBarValue();
				}
			}
		});
	}

}
