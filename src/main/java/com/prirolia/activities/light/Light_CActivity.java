/*
 * Controls one dimmable light through an on/off switch, a brightness seek bar, a pairing button
 * and links to the timer and detail screens. The device is found by its intent id in the shared
 * GlobalData list and cast to LightCDevice. Its power and brightness fields are changed in place,
 * then sent either over a LAN socket kept per parent device in GlobalData.tcps or as a server
 * command, as checkIsNet decides. Handler messages 9 and 97, online notifications, LAN control
 * results and status changes re-run the lookup and redraw the switch and seek bar. The dragged
 * brightness is held in remark and written to the device only when the drag ends.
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
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Light_CActivity extends ParActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private ImageView img_return, iv_switch_bg, iv_switch, iv_time,
			iv_remote_control, iv_device_msg;// 遥控
	private LightCDevice device;
	private SeekBar seek_light;// 灯光进度条
	/**
	 * Copied from device.isPower() in refreshView and flipped by the switch, and sendData builds
	 * the LAN on/off bit from it.
	 */
	private boolean flag;// 开关标记
	/**
	 * Always 1 here and passed to the timer screen as "single".
	 */
	private int single = 1;
	private TextView tv_room;
	private List<Power> powerlist = new ArrayList<Power>();
	private boolean isnull = false;
	/**
	 * Brightness taken from the seek bar at 0.15 per progress step and never below 1. It is copied
	 * into device.light only when a drag ends.
	 */
	private int remark=0;
	private String device_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_light);
		context = this;
		device_id = getIntent().getStringExtra("device_id");
		
		// 初始化控件
		initView();
		// 监听
		setListener();
		
		setCallbackListerner(new ParActivity.OnHandlerCallbackListerner() {
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				// Message 97 carries the pairing reply, and a toast is shown only on success.
				case 97:CMD61_ServerBeginMatchStatus cmd61=(CMD61_ServerBeginMatchStatus) msg.obj;
					if(cmd61.success){
						Util.showToast(context, context.getResources().getString(R.string.entered_the_pairing_state));
					}
					break;
				case 9:
					initData();
					refreshView();
					break;
				}
			}
		});
	}

	@Override
	public void receiveCMDFC(final Message msg) {
		CMDFC_ServerNotifiOnline cmdfc=(CMDFC_ServerNotifiOnline) msg.obj;
		for (Device de : cmdfc.deviceList) {
			if(device != null && de.id.equals(device.id)){
				initData();
				refreshView();
				// Maps device light back to seek bar progress: for example light 15 gives (15*20+2)/3
				// = 100, and onProgressChanged's 0.15 factor gives 15 again.
				seek_light.setProgress((device.light*20+2)/3);
				break;
			}
		}
		
		super.receiveCMDFC(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the device is reloaded, setProgress runs after refreshView and also fires
		// onProgressChanged when the value changes. This brings remark in line with the stored
		// brightness before any drag.
		initData();
		if (device != null) {
			tv_room.setText(device.name);
			refreshView();
			seek_light.setProgress((device.light*20+2)/3);
			powerlist = device.power;
			if (powerlist.size() == 0) {
				isnull = true;
			}

		} else {
			Util.showToast(context,
					context.getResources().getString(R.string.er0));
		}
		
		//*****************友盟数据统计********************
		MobclickAgent.onPageStart("C+亮度"); //统计页面
		MobclickAgent.onResume(context);
		//*****************友盟数据统计********************

	}
	
	@Override
	public void onPause() {
		super.onPause();

		//*****************友盟数据统计********************
		MobclickAgent.onPageEnd("C+亮度"); //统计页面
		MobclickAgent.onPause(context);
		//*****************友盟数据统计********************
	}

	private void initView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		iv_switch_bg = (ImageView) findViewById(R.id.iv_switch_bg);
		iv_switch = (ImageView) findViewById(R.id.iv_switch);
		iv_time = (ImageView) findViewById(R.id.iv_time);
		iv_remote_control = (ImageView) findViewById(R.id.iv_remote_control);
		iv_device_msg = (ImageView) findViewById(R.id.iv_device_msg);
		seek_light = (SeekBar) findViewById(R.id.seek_light);
		tv_room = (TextView) findViewById(R.id.tv_room);

	}

	private void setListener() {
		iv_remote_control.setOnClickListener(this);
		img_return.setOnClickListener(this);
		iv_switch.setOnClickListener(this);
		iv_time.setOnClickListener(this);
		iv_device_msg.setOnClickListener(this);
		seek_light.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:// 返回
			onBackPressed();
			break;
		case R.id.iv_switch: // 开关
			flag = !flag;
			// The device object is updated before sending, so the server command built from it
			// carries the new state.
			device.setPower(flag);
			iv_switch_bg.setSelected(flag);
			iv_switch.setSelected(flag);
			sendData();
			break;
		case R.id.iv_remote_control:// 遥控
			// On the LAN path the pairing byte goes straight to the parent device's socket if it
			// is connected. Otherwise it is kept in noSendDatas, and a connection to the parent's
			// address on port 220 is opened on a new thread, because Android forbids network
			// connects on the UI thread. Off the LAN, CMD60 carries the same value, 128.
			if(checkIsNet(device)){
				lanSocketClient=GlobalData.tcps.get(device.pid);
				if(lanSocketClient!=null){
					lanSocketClient.setOnSocketListener(this);
					if (lanSocketClient.isConnected()) {
						lanSocketClient.sendMatchData(device_id,new byte[]{(byte) 0x80});
					}else{
						noSendDatas=new byte[]{(byte) 0x80};
						// Finds the parent device by pid to get its IP, and if no entry matches,
						// no connection is tried.
						loop: for (int i = 0; i < GlobalData.infos.size(); i++) {
							Device status = GlobalData.infos.get(i);
							if(status.id.equals(device.pid)){
								final String ip=status.netinfo.devip;
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										lanSocketClient.connect(ip, 220);
									}
								}).start();
								break loop;
							}
						}
					}
					
				}
			}else{
				CMD60_SetMatchStatus cmd60=new CMD60_SetMatchStatus(128,device_id);
				PublicCmdHelper.getInstance().sendCmd(cmd60);
			}
			break;
		case R.id.iv_time:// 定时
			if (isnull) {
				Util.showToast(context, context.getResources().getString(
						R.string.device_not_uploaded));
			} else {
				Intent intent = new Intent(this, TimerActivity.class);
				intent.putExtra("single", single);
				intent.putExtra("device_id", device_id);
				startActivity(intent);
			}
			break;
		case R.id.iv_device_msg:// 明细
			Intent intent1 = new Intent(this, Device_MsgActivity.class);
			intent1.putExtra("device_id", device_id);
			startActivity(intent1);

			break;

		}

	}

	private void refreshView() {
		flag = device.isPower();
		// The seek bar works only while the light is on.
		seek_light.setEnabled(flag);
		iv_switch_bg.setSelected(flag);
		iv_switch.setSelected(flag);

	}

	private void initData() {
		try {
			if (device_id != null) {
				// An entry with a matching id that is not a LightCDevice throws
				// ClassCastException. The exception is caught and printed, and device stays
				// unchanged.
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							device = (LightCDevice) GlobalData.getInfos()
									.get(i);
							break;
						}
					}
				}
			} else {
				Util.showToast(context,
						context.getResources().getString(R.string.er0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == seek_light) {
			// For example, progress 50 gives 7 (7.5 truncated) and progress 100 gives 15.
			remark= (int) (progress*0.15);
		}
		//如果手指从右向左快速滑动结束后progress拿到的为0，在此给一个保护，最低为1
		if(remark<1) remark=1;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == seek_light) {
			sendOnMain_Q();
		}
	}

	/**
	 * 发送主线程队列里执行
	 */
	private void sendOnMain_Q() {
		// An offline device keeps its old brightness and only gets a toast, while an online one
		// takes remark and is sent at once.
		if (device.online == true) {
			device.light=remark;
			sendData();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Util.showToast(context,
							context.getResources().getString(R.string.er105));
				}
			});
		}

	}

	private void sendData() {
		// The LAN frame is built from flag and device.light at call time, so both must be set
		// first. With no socket for the parent, nothing is sent.
		if(checkIsNet(device)){
			lanSocketClient=GlobalData.tcps.get(device.pid);
			int on = 0;
			if (flag) {
				on = 1;
			}
			// LAN control frame: bit 7 of the second byte carries the on/off state (0x80 on, 0x00
			// off) and the third the brightness, as the device reports them.
			byte[] controlData = new byte[] { 0x02, (byte) (on << 7),
					(byte) device.light };
			if(lanSocketClient!=null){
				lanSocketClient.setOnSocketListener(this);
				if(!lanSocketClient.isConnected()){
					noSendDatas=controlData;
					loop: for (int i = 0; i < GlobalData.infos.size(); i++) {
						Device status = GlobalData.infos.get(i);
						if(status.id.equals(device.pid)){
							final String ip=status.netinfo.devip;
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									lanSocketClient.connect(ip, 220);
								}
							}).start();
							break loop;
						}
					}
				}else{
					lanSocketClient.sendControlData(device.id, controlData);
				}
			}
		}else{
			// The server command is built from the device object itself, so it carries whatever
			// power and brightness were set on it.
			CMD08_ControlDevice cmd08 = new CMD08_ControlDevice(device);
			PublicCmdHelper.getInstance().sendCmd(cmd08);
		}
	}

	@Override
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		super.lanReceiveControlResult(serverCmd);
		// The lookup and view updates are posted to the UI thread because they touch views.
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
				// Unlike the control-result handler, a status change also moves the seek bar to
				// the reported brightness.
				seek_light.setProgress((device.light*20+2)/3);
			}
		});
	}

	
}
