/*
 * Shows and controls one light with brightness and colour temperature, chosen by the "device_id"
 * intent extra. initData copies the matching entry from the shared GlobalData device list into the
 * device field, and refreshView mirrors its power state into the switch icons and the slider
 * enable state. Power and slider changes update that shared device object and go out through
 * sendData, either as a raw frame over a LAN socket to the parent device or as a cloud CMD08
 * command. Online notifications, LAN callbacks and handler messages re-read the shared list and
 * redraw.
 */
package com.prirolia.activities.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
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
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Light_CWActivity extends ParActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private ImageView img_return, iv_switch, iv_time, iv_remote_control,iv_device_msg,iv_switch_bg;
	private TextView tv_room;
	private SeekBar seek_light, seek_color_temp;
	private LightCWDevice device;
	/**
	 * Last known power state. It also decides whether incoming updates move the sliders.
	 */
	private boolean flag;
	private int single = 1;
	private List<Power> powerlist = new ArrayList<Power>();
	/**
	 * Set when the device has no power entries, and then blocks opening the timer screen.
	 */
	private boolean isnull = false;
	/**
	 * Device-scale value from the latest slider change, shared between onProgressChanged and
	 * sendOnMain_Q.
	 */
	private int remark = 0;
	private String device_id;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cw_light);
		context = this;
		device_id = getIntent().getStringExtra("device_id");
		System.out.println(device_id);
		initView();
		setListener();
		setCallbackListerner(new OnHandlerCallbackListerner() {
			
			@Override
			public void viewOperator(Message msg) {
				// arg1 97 carries the server's pairing reply. arg1 9 only triggers a re-read and
				// redraw.
				switch (msg.arg1) {
				case 97:
					CMD61_ServerBeginMatchStatus cmd61 = (CMD61_ServerBeginMatchStatus) msg.obj;
					if(cmd61.success){
						 Util.showToast(context,context.getResources().getString(R.string.entered_the_pairing_state));
					}
					break;
				case 9:
					initData();
					refreshView();
					break;
				}}});
	}
	
	@Override
	public void receiveCMDFC(Message msg) {
		CMDFC_ServerNotifiOnline cmdfc = (CMDFC_ServerNotifiOnline) msg.obj;
		for (Device de : cmdfc.deviceList) {
			// Only the first entry matching this light is applied, and the break ends the scan.
			if (device != null && de.id.equals(device.id)) {
				initData();
				refreshView();
				if (flag) {
					// These reverse the onProgressChanged mapping. For example, brightness 15
					// gives (15 * 20 + 2) / 3 = 100, and colortemp 127 gives 127 / 1.27 = 100.
					seek_light.setProgress((device.brightness * 20 + 2) / 3);
					if (device.colortemp == 0) {
						seek_color_temp.setProgress(0);
					} else {
						seek_color_temp.setProgress((int) (device.colortemp / 1.27));
					}
				}
				break;
			}
		}
		super.receiveCMDFC(msg);
	}
	
	private void refreshView() {
		// A powered-off light disables both sliders, so no brightness or colour change can be sent
		// while it is off.
		flag = device.isPower();
		seek_light.setEnabled(flag);
		seek_color_temp.setEnabled(flag);
		iv_switch_bg.setSelected(flag);
		iv_switch.setSelected(flag);
	}

	@Override
	protected void onResume() {
		super.onResume();
			initData();
			if (device != null) {
				tv_room.setText(device.name);
				powerlist = device.power;
				// powerlist refers to the device's own power list. An empty list marks the timer
				// as unavailable.
				if (powerlist.size() == 0) {
					isnull = true;
				}
				refreshView();
				if (flag) {
					seek_light.setProgress((device.brightness * 20 + 2) / 3);
					if (device.colortemp == 0) {
						seek_color_temp.setProgress(0);
					} else {
						seek_color_temp.setProgress((int) (device.colortemp / 1.27));
					}
				}
			} else {
				Util.showToast(context, context.getResources().getString(R.string.er0));
			}
			MobclickAgent.onPageStart("C+亮度温度");
			MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("C+亮度温度");
		MobclickAgent.onPause(context);

	}

	private void initView() {
		iv_remote_control = (ImageView) findViewById(R.id.iv_remote_control);
		img_return = (ImageView) findViewById(R.id.img_return);
		iv_switch_bg = (ImageView) findViewById(R.id.iv_switch_bg);
		iv_switch = (ImageView) findViewById(R.id.iv_switch);
		iv_time = (ImageView) findViewById(R.id.iv_time);
		iv_device_msg = (ImageView) findViewById(R.id.iv_device_msg);
		seek_light = (SeekBar) findViewById(R.id.seek_light);
		seek_color_temp = (SeekBar) findViewById(R.id.seek_color_temp);
		tv_room = (TextView) findViewById(R.id.tv_room);
	}

	private void setListener() {
		img_return.setOnClickListener(this);
		iv_switch.setOnClickListener(this);
		iv_time.setOnClickListener(this);
		iv_remote_control.setOnClickListener(this);
		iv_device_msg.setOnClickListener(this);
		seek_light.setOnSeekBarChangeListener(this);
		seek_color_temp.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.iv_switch:
			// The new state is applied to the view and to the shared device object before sending,
			// so the screen changes without waiting for a reply.
			flag = !flag;
			iv_switch_bg.setSelected(flag);
			iv_switch.setSelected(flag);
			device.setPower(flag);
			seek_light.setEnabled(flag);
			seek_color_temp.setEnabled(flag);
			sendData();
			break;
		case R.id.iv_remote_control:
			// Pairing sends 0x80 on the LAN path and 128 through CMD60 on the cloud path, which is
			// the same number.
			if(checkIsNet(device)){
				lanSocketClient = GlobalData.tcps.get(device.pid);
				if (lanSocketClient != null) {
					lanSocketClient.setOnSocketListener(this);
					if(lanSocketClient.isConnected()){
						lanSocketClient.sendMatchData(device_id,new byte[]{(byte) 0x80});
					} else {
						// While the socket is down, the pairing byte is parked in noSendDatas and
						// a connect to the parent device's IP on port 220 starts on a worker
						// thread, keeping it off the UI thread.
						noSendDatas = new byte[]{(byte) 0x80};
						for (int i = 0; i < GlobalData.infos.size(); i++) {
							Device status = GlobalData.infos.get(i);
							if (status.id.equals(device.pid)) {
								final String ip = status.netinfo.devip;
								new Thread(new Runnable() {
									public void run() {
										lanSocketClient.connect(ip,220);
									}
								}).start();
								break;
							}
						}
					}
				}
			} else {
				CMD60_SetMatchStatus cmd60 = new CMD60_SetMatchStatus(128, device_id);
				PublicCmdHelper.getInstance().sendCmd(cmd60);
			}
			break;
		case R.id.iv_time:
			// The timer screen receives single = 1 and the device id.
			if (isnull) {
				Util.showToast(context, context.getResources().getString(R.string.device_not_uploaded));
			} else {
				Intent intent = new Intent(this, TimerActivity.class);
				intent.putExtra("single", single);
				intent.putExtra("device_id", device_id);
				startActivity(intent);
			}
			break;
		case R.id.iv_device_msg:
			Intent intent = new Intent(this, Device_MsgActivity.class);
			intent.putExtra("device_id", device_id);
			startActivity(intent);
		}
	}
	

	/** 刷新数据 **/
	private void initData() {
		// The shared list is scanned under its lock for the matching id. If nothing matches,
		// device keeps its previous value. A non-CW device throws a ClassCastException, which is
		// only printed.
		try {
					if (device_id != null) {
						synchronized (GlobalData.getInfos()) {
							for (int i = 0; i < GlobalData.getInfos().size(); i++) {
								if (GlobalData.getInfos().get(i).id.equals(device_id)) {
									device = ((LightCWDevice) GlobalData.getInfos().get(i));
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
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == seek_light) {
			// Maps slider progress to device units, with the cast truncating. For example,
			// brightness progress 100 gives 15 and progress 50 gives 7, while colour progress 100
			// gives 127. The clamp below makes progress 0 send 1.
			remark = (int) (progress * 0.15);
		} else if (seekBar == seek_color_temp) {
			remark = (int) (progress * 1.27);
		}
		if (remark < 1) {
			remark = 1;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// remark is recomputed from the released bar because setProgress calls from incoming
		// updates, or the other slider, may have overwritten it since the last user move.
		onProgressChanged(seekBar, seekBar.getProgress(), true);
		if (seekBar == seek_light) {
			sendOnMain_Q(0);
		} else if (seekBar == seek_color_temp) {
			sendOnMain_Q(1);
		}
	}

	public void sendOnMain_Q(int i) {
		// An offline light is not changed. The toast is posted through runOnUiThread so it can be
		// shown from any calling thread.
		if (device.online) {
			if (i == 0) {
				device.brightness = remark;
				device.colortemp = device.colortemp;
			} else if (i == 1) {
				device.colortemp = remark;
				device.brightness = device.brightness;
			}
			sendData();
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Util.showToast(context,context.getResources().getString(R.string.er105));
				}
			});
		}
	}
		
	

	private void sendData() {
		if(checkIsNet(device)){
			lanSocketClient = GlobalData.tcps.get(device.pid);
			int isOn = flag ? 1 : 0;
			// The control frame is a leading 4, then the power flag in the top bit (128 when on, 0
			// when off), brightness, colour temperature and mode, each cast to one byte.
			final byte[] controlData = new byte[]{4,(byte) (isOn << 7), (byte) device.brightness, (byte) device.colortemp,(byte) device.mode};
			// If no client is registered for the parent pid, nothing is sent on the LAN path.
			if (lanSocketClient != null) {
				lanSocketClient.setOnSocketListener(this);
				if(lanSocketClient.isConnected()){
					lanSocketClient.sendControlData(device.id,controlData);
				} else {
					// As with pairing, the unsent frame is kept in noSendDatas while a connection
					// to the parent's IP on port 220 is opened on a worker thread.
					noSendDatas = controlData;
					for (int i = 0; i < GlobalData.infos.size(); i++) {
						Device status = GlobalData.infos.get(i);
						if (status.id.equals(device.pid)) {
							final String ip = status.netinfo.devip;
							new Thread(new Runnable() {
								public void run() {
									lanSocketClient.connect(ip,220);
								}
							}).start();
							break;
						}
					}
				}
			}
		} else {
			// The cloud path sends the whole device object, which already holds the new power,
			// brightness or colour values.
			CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(device);
			PublicCmdHelper.getInstance().sendCmd(cmd08);
		}
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// A control result refreshes only the switch and enable state; the sliders keep their
		// current position.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
				initData();
				refreshView();
				// Status changes also move the sliders, but only while the light is on, using the
				// same inverse mapping as receiveCMDFC.
				if (flag) {
					seek_light.setProgress((device.brightness * 20 + 2) / 3);
					if (device.colortemp == 0) {
						seek_color_temp.setProgress(0);
					} else {
						seek_color_temp.setProgress((int) (device.colortemp / 1.27));
					}
				}
			}
		});
	}
}
