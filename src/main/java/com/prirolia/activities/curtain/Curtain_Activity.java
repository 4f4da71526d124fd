/*
 * Controls a two-channel curtain device chosen by the device_id extra, using the shared Device
 * found in GlobalData. Open, close and pause rewrite the device's two-entry power list, animate
 * the CurtainView and send the new state. The state goes over the parent gateway's LAN socket when
 * checkIsNet reports the device as local, otherwise through the PublicCmdHelper connection, and
 * pairing follows the same split. Server replies reach the handler callback registered with
 * ParActivity. LAN results re-run initData on the UI thread to refresh the device reference.
 */
package com.prirolia.activities.curtain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.custom_view.CurtainView;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.newsmarthome_android.TimerActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD60_SetMatchStatus;
import com.prirolia.protocol.cmd.server.CMD09_ServerControlResult;
import com.prirolia.protocol.cmd.server.CMD61_ServerBeginMatchStatus;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Curtain_Activity extends ParActivity implements View.OnClickListener {

	private ImageView backIM, curtain_info, curtain_close, curtain_open,
			curtain_pause, curtain_time, curtain_match;
	private TextView titleT;
	private String device_id;
	private CurtainView curtainView;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain);
		context = this;
		device_id = getIntent().getStringExtra("device_id");
		// initData must run before findViews, since findViews reads the matched device's name.
		// Without a matching device the screen closes.
		initData();
		if (device == null) {
			finish();
			return;
		}
		findViews();
		initEventListener();
		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 9:
					CMD09_ServerControlResult serverRsult = (CMD09_ServerControlResult) msg.obj;
					// The device is looked up again before its power list is replaced with the
					// server's reported status, so the update lands on the current GlobalData
					// entry.
					initData();
					if (device != null) {
						device.power = serverRsult.status.power;
					}

					break;
				case 97:
					CMD61_ServerBeginMatchStatus cmd61 = (CMD61_ServerBeginMatchStatus) msg.obj;
					// Only a successful pairing start shows a toast, and a failure is silent.
					if (cmd61.success) {
						Util.showToast(
								context,
								context.getResources().getString(
										R.string.entered_the_pairing_state));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("窗帘主页");
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("窗帘主页");
		MobclickAgent.onPause(context);
	}

	/**
	 * Scans the shared device list while holding its lock and keeps the first entry whose id
	 * matches. If none matches, device keeps its previous value, which on the first call is null
	 * and makes onCreate finish. A null device_id only shows a toast, and any exception is printed
	 * and swallowed.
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
				Util.showToast(context, context.getResources()
						.getString(R.string.er113));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		backIM = (ImageView) findViewById(R.id.img_backIM);
		titleT = (TextView) findViewById(R.id.titleTV);
		titleT.setText(device.name);
		curtain_close = (ImageView) findViewById(R.id.curtain_close);
		curtain_open = (ImageView) findViewById(R.id.curtain_open);
		curtain_pause = (ImageView) findViewById(R.id.curtain_stop);
		curtain_time = (ImageView) findViewById(R.id.curtain_time);
		curtain_info = (ImageView) findViewById(R.id.curtain_info);
		curtainView = (CurtainView) findViewById(R.id.curtainV);
		curtain_match = (ImageView) findViewById(R.id.curtain_match);

		WindowManager wm = this.getWindowManager();
		// The display width in pixels is passed to the CurtainView.
		int width = wm.getDefaultDisplay().getWidth();
		curtainView.setWidth(width);
	}

	private void initEventListener() {
		curtain_close.setOnClickListener(this);
		curtain_info.setOnClickListener(this);
		curtain_pause.setOnClickListener(this);
		curtain_open.setOnClickListener(this);
		curtain_time.setOnClickListener(this);
		curtain_match.setOnClickListener(this);
		backIM.setOnClickListener(this);
	}

	@Override
	public void receiveCMDFC(Message msg) {
		super.receiveCMDFC(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_backIM:
			onBackPressed();
			break;
		// Going by the code, the curtain_close view runs curtainOpen and the curtain_open view
		// runs curtainClose.
		case R.id.curtain_close:// 开
			curtainOpen();
			break;
		case R.id.curtain_time:
			curtainTime();
			break;
		case R.id.curtain_stop:// 暂停
			curtainPasue();
			break;
		case R.id.curtain_match:
			cautainMatch();
			break;
		case R.id.curtain_open:// 关
			curtainClose();
			break;
		case R.id.curtain_info:
			curtainInfo();
			break;
		}

	}

	/**
	 * Remembers the last direction so that pause knows which channel to clear. It starts false, so
	 * a pause before any open or close clears channel 0.
	 */
	private boolean isOpen;

	/**
	 * Open means channel 1 on and channel 0 off. A power list of any size other than two is
	 * replaced by a fresh pair, for example an empty list becomes [0:off, 1:on].
	 */
	private void curtainOpen() {
		isOpen = true;
		curtain_close.setSelected(true);
		curtain_open.setSelected(false);
		curtain_pause.setSelected(false);

		if (device.power.size() == 2) {
			device.power.get(1).on = true;
			device.power.get(0).on = false;
		} else {
			Power power = new Power(0, false);
			Power power2 = new Power(1, true);
			List<Power> powers = new ArrayList<Power>();
			powers.add(power);
			powers.add(power2);
			device.power = powers;
		}

		curtainView.open();
		sendCmd08();
	}

	/**
	 * Mirror of curtainOpen: channel 0 on and channel 1 off, with the same rebuild when the list
	 * is not exactly two entries.
	 */
	private void curtainClose() {
		isOpen = false;
		curtain_open.setSelected(true);
		curtain_close.setSelected(false);
		curtain_pause.setSelected(false);

		if (device.power.size() == 2) {
			device.power.get(0).on = true;
			device.power.get(1).on = false;
		} else {
			Power power = new Power(0, true);
			Power power2 = new Power(1, false);
			List<Power> powers = new ArrayList<Power>();
			powers.add(power);
			powers.add(power2);
			device.power = powers;
		}

		curtainView.curtainClose();
		sendCmd08();
	}

	/**
	 * Encodes the current power list and sends it, either over the gateway's LAN socket or through
	 * the cloud helper, depending on checkIsNet.
	 */
	private void sendCmd08() {
		if (checkIsNet(device)) {
			lanSocketClient = GlobalData.tcps.get(device.pid);

			// Byte 0 is 0x02, and bytes 1 and 2 are both 0x80 when channel 0 is on, 0x40 when
			// channel 1 is on, and 0x20 when neither is. After curtainOpen the result is {0x02,
			// 0x40, 0x40}, and after a pause it is {0x02, 0x20, 0x20}.
			byte controlArr[] = { 0x02, 0x00, 0x00 };
			if (device.getPowers().get(0).on) {
				controlArr[1] = (byte) 0x80;
				controlArr[2] = (byte) 0x80;
			} else if (device.getPowers().get(1).on) {
				controlArr[1] = (byte) 0x40;
				controlArr[2] = (byte) 0x40;
			} else {
				controlArr[1] = (byte) 0x20;
				controlArr[2] = (byte) 0x20;
			}

			if (lanSocketClient != null) {
				// The listener is set to this activity so that the socket's events reach it.
				lanSocketClient.setOnSocketListener(this);

				if (!lanSocketClient.isConnected()) {
					// While the socket is down the bytes are stored in noSendDatas instead of
					// being sent here. A connect to the parent gateway's devip on port 220 is
					// started on a new thread, because Android forbids network I/O on the main
					// thread.
					this.noSendDatas = controlArr;
					for (int i = 0; i < GlobalData.infos.size(); i++) {
						Device map = GlobalData.infos.get(i);
						if (map.id.equals(device.pid)) {
							final String ip = map.netinfo.devip;
							new Thread(new Runnable() {
								@Override
								public void run() {
									lanSocketClient.connect(ip, 220);
								}
							}).start();
							break;
						}
					}
					return;
				}

				lanSocketClient.sendControlData(device_id, controlArr);
			}
		} else {
			// When the cloud link is down nothing is sent, but the local power change and
			// animation remain.
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD08_ControlDevice control = new CMD08_ControlDevice(device);
				PublicCmdHelper.getInstance().sendCmd(control);
			}
		}
	}

	private void curtainPasue() {
		curtain_pause.setSelected(true);
		curtain_close.setSelected(false);
		curtain_open.setSelected(false);

		// Only the channel of the last direction is cleared. For example, after an open, isOpen is
		// true, so channel 1 goes off, leaving both off and making sendCmd08 emit 0x20.
		if (isOpen) {
			if (device.power.size() == 2) {
				device.power.get(1).on = false;
			} else {
				Power power = new Power(0, false);
				Power power2 = new Power(1, false);
				List<Power> powers = new ArrayList<Power>();
				powers.add(power);
				powers.add(power2);
				device.power = powers;
			}
		} else {
			if (device.power.size() == 2) {
				device.power.get(0).on = false;
			} else {
				Power power = new Power(0, false);
				Power power2 = new Power(1, false);
				List<Power> powers = new ArrayList<Power>();
				powers.add(power);
				powers.add(power2);
				device.power = powers;
			}
		}
		curtainView.pause();
		sendCmd08();
	}

	private void cautainMatch() {
		if (checkIsNet(device)) {
			lanSocketClient = GlobalData.tcps.get(device.pid);
			if (lanSocketClient != null) {
				lanSocketClient.setOnSocketListener(this);

				if (!lanSocketClient.isConnected()) {
					// Pairing uses the single byte 0x80 with the same deferred-connect handling as
					// sendCmd08.
					this.noSendDatas = new byte[] { (byte) 0x80 };
					for (int i = 0; i < GlobalData.infos.size(); i++) {
						Device map = GlobalData.infos.get(i);
						if (map.id.equals(device.pid)) {
							final String ip = map.netinfo.devip;
							new Thread(new Runnable() {
								@Override
								public void run() {
									lanSocketClient.connect(ip, 220);
								}
							}).start();
							break;
						}
					}
					return;
				}
				lanSocketClient.sendMatchData(device_id,
						new byte[] { (byte) 0x80 });
			}
		} else {
			// On the cloud path the same 0x80 value goes out in a CMD60 together with the device
			// id.
			CMD60_SetMatchStatus cmd60 = new CMD60_SetMatchStatus(0x80,
					device_id);
			PublicCmdHelper.getInstance().sendCmd(cmd60);
		}
	}

	private void curtainTime() {
		Intent intentTimer = new Intent(this, TimerActivity.class);
		intentTimer.putExtra("single", 1);
		intentTimer.putExtra("device_id", device_id);
		startActivity(intentTimer);
	}

	private void curtainInfo() {
		Intent intent = new Intent(this, Device_MsgActivity.class);
		intent.putExtra("device_id", device_id);
		startActivity(intent);
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd _SERVERCMD) {
		super.lanReceiveControlResult(_SERVERCMD);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initData();

			}
		});

	}

	@Override
	public void lanReceiveStatusChangeNotification(LanServerCmd _SERVERCMD) {
		super.lanReceiveStatusChangeNotification(_SERVERCMD);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		});
	}

}
