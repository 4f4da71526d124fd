/*
 * Shows five unlock-method switches for one gate lock and writes changes back to the device.
 * initData finds the device in the shared GlobalData list, takes sn from its devdata hex string
 * and takes the final data byte as the bit mask cmd. initView turns that mask into switch states.
 * OnChanged edits the mask and sendData sends it either over a per-device LAN TCP client or
 * through the PublicCmdHelper server connection. Server online notices and LAN result or status
 * callbacks rerun initData and initView, so the switches track the device's reported state.
 */
package com.prirolia.activities.safe_setking;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.custom_view.WiperSwitch;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.GateLockDevice;
import com.prirolia.util.GateDataUtils;
import com.prirolia.util.Util;

public class LockCanUseActivity extends ParActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {
	private ImageView backIM;
	private String deviceId;
	private WiperSwitch figerSwitch, pasSwitch, iCSwitch, remoteSwitch, wifiSwitch;
	String sn;
	private GateLockDevice gateDevice;
	/**
	 * Starts at 0, so if the device is not found or its devdata is shorter than 15 characters,
	 * every switch shows off.
	 */
	private byte cmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_canuse);
		deviceId = getIntent().getStringExtra("device_id");
		// The intent's sn is only a fallback; initData overwrites it whenever devdata is long
		// enough.
		sn = getIntent().getStringExtra("sn");
		// initData must run before initView, because initView reads the cmd mask that initData
		// fills in.
		initData();
		findViews();
		initView();
		initEventListener();
	}

	private void findViews() {
		backIM = (ImageView) findViewById(R.id.img_backIM);
		figerSwitch = (WiperSwitch) findViewById(R.id.finger_swith);

		pasSwitch = (WiperSwitch) findViewById(R.id.pas_swith);

		iCSwitch = (WiperSwitch) findViewById(R.id.ic_swith);

		remoteSwitch = (WiperSwitch) findViewById(R.id.remote_swith);

		wifiSwitch = (WiperSwitch) findViewById(R.id.wifi_swith);

	}

	private void initData() {
		if (deviceId != null) {
			// Holds the list's monitor during the scan, so other code that synchronizes on the
			// same list cannot change it mid-loop.
			synchronized (GlobalData.getInfos()) {
				for (int i = 0; i < GlobalData.getInfos().size(); i++) {
					if (GlobalData.getInfos().get(i).id.equals(deviceId)) {
						gateDevice = (GateLockDevice) GlobalData.getInfos().get(i);
						// The 15-character minimum keeps substring(4, 12) in range. For a
						// 16-character devdata, characters 4 to 11 become sn, an 8-hex-digit
						// string.
						if (gateDevice.devdata != null && !"".equals(gateDevice.devdata) && gateDevice.devdata.length() >= 15) {
							sn = gateDevice.devdata.substring(4, 12);
							byte[] datas = Util.hexStringToBytes(gateDevice.devdata);
							// The last element of the converted byte array becomes the mask, so
							// the device's reported state is what the switches show after each
							// refresh.
							cmd = datas[datas.length - 1];
						}
						break;
					}
				}
			}
		}
	}

	private void initEventListener() {
		backIM.setOnClickListener(this);
		figerSwitch.setOnChangedListener(this);
		pasSwitch.setOnChangedListener(this);
		iCSwitch.setOnChangedListener(this);
		remoteSwitch.setOnChangedListener(this);
		wifiSwitch.setOnChangedListener(this);
	}

	private void initView() {

		// Read masks: 0x80 fingerprint, 0x40 password, 0x20 IC, 0x10 remote, 0x08 wifi, as
		// OnChanged writes them. A result of 1 or more means the bit is set. For example, cmd 0xC0
		// turns on fingerprint and password only.
		if ((cmd & 0x80) >= 1) {
			figerSwitch.setChecked(true);
		} else {
			figerSwitch.setChecked(false);
		}

		if ((cmd & 0x40) >= 1) {
			pasSwitch.setChecked(true);
		} else {
			pasSwitch.setChecked(false);
		}

		if ((cmd & 0x20) >= 1) {
			iCSwitch.setChecked(true);
		} else {
			iCSwitch.setChecked(false);
		}

		if ((cmd & 0x10) >= 1) {
			remoteSwitch.setChecked(true);
		} else {
			remoteSwitch.setChecked(false);
		}

		if ((cmd & 0x08) >= 1) {
			wifiSwitch.setChecked(true);
		} else {
			wifiSwitch.setChecked(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("门锁设备配置");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("门锁设备配置");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		// Only backIM is given this listener, so any click here means go back.
		onBackPressed();
	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean CheckState) {
		// Toggle masks are those of initView. The value is changed by adding or subtracting, not
		// by setting or clearing a bit. Any switch not matched above falls through to the 0x08
		// branch.
		if (wiperSwitch == figerSwitch) {
			if (CheckState) {
				// The compound assignment narrows back to byte. For example, 0x40 plus 0x80 gives
				// 0xC0, stored as -64; the sign-extended -64 & 0x80 still equals 0x80, so initView
				// reads the bit correctly.
				cmd += 0x80;
			} else {
				cmd -= 0x80;
			}
			sendData();
		} else if (wiperSwitch == pasSwitch) {
			if (CheckState) {
				cmd += 0x40;
			} else {
				cmd -= 0x40;
			}
			sendData();
		} else if (wiperSwitch == iCSwitch) {
			if (CheckState) {
				cmd += 0x20;
			} else {
				cmd -= 0x20;
			}
			sendData();
		} else if (wiperSwitch == remoteSwitch) {
			if (CheckState) {
				cmd += 0x10;
			} else {
				cmd -= 0x10;
			}
			sendData();
		} else {
			if (CheckState) {
				cmd += 0x08;
			} else {
				cmd -= 0x08;
			}
			sendData();
		}

	}

	private void sendData() {
		// With sn or gateDevice null, nothing is sent, although cmd and the switch have already
		// changed.
		if (sn != null && gateDevice != null) {
			byte[] sns = Util.hexStringToBytes(sn);
			// GateDataUtils builds the payload from the mask and the sn bytes; the same payload
			// serves both the LAN path and the server path.
			byte[] data = GateDataUtils.canOpenGate(cmd, sns);
			if (checkIsNet(gateDevice)) {
				lanSocketClient = GlobalData.tcps.get(gateDevice.id);
				if (lanSocketClient != null) {
					// LAN frame: length byte followed by the payload
					byte[] sendDatas = new byte[data.length + 1];
					// For example, a 10-byte payload becomes an 11-byte frame whose first byte is
					// 0x0A.
					sendDatas[0] = (byte) data.length;
					System.arraycopy(data, 0, sendDatas, 1, data.length);
					// Registers this activity as the socket listener, so LAN replies arrive in the
					// lan callbacks below.
					lanSocketClient.setOnSocketListener(this);
					if (!lanSocketClient.isConnected()) {
						// While disconnected, the frame is parked in noSendDatas instead of sent,
						// and a connection is opened to the device's devip on port 220.
						noSendDatas = sendDatas;
						for (int i = 0; i < GlobalData.infos.size(); i++) {
							Device status = GlobalData.infos.get(i);
							if (status.id.equals(gateDevice.id)) {
								lanSocketClient.connect(status.netinfo.devip, 220);
								break;
							}
						}
					} else {
						lanSocketClient.sendControlData(gateDevice.id, sendDatas);
					}

				}
			} else {
				if (PublicCmdHelper.getInstance().isConnected()) {
					// Writes the payload into the shared device object in GlobalData, which CMD08
					// then carries to the server.
					gateDevice.devdata = Util.bytesToHexString(data);
					CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(gateDevice);
					PublicCmdHelper.getInstance().sendCmd(cmd08);
				} else {
					// On this path the switch and cmd keep their new value even though no command
					// went out.
					Util.showToast(context, context.getResources().getString(R.string.er0));
				}
			}
		}
	}

	@Override
	public void receiveCMDFC(Message msg) {
		super.receiveCMDFC(msg);
		CMDFC_ServerNotifiOnline cmdfc = (CMDFC_ServerNotifiOnline) msg.obj;
		// A refresh happens only when this device is in the notified list, and the loop stops at
		// the first match.
		for (Device de : cmdfc.deviceList) {
			if (de.id.equals(deviceId)) {
				initData();
				initView();
				break;
			}
		}
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// initView changes views, so the refresh is posted to the UI thread instead of running in
		// the callback's thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LockCanUseActivity.this.initData();
				LockCanUseActivity.this.initView();
			}
		});
	}

	@Override
	public void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		super.lanReceiveStatusChangeNotification(serverCmd);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LockCanUseActivity.this.initData();
				LockCanUseActivity.this.initView();
			}
		});
	}
}
