/*
 * Lets the user attach a newly scanned device, identified by a code string passed in as "mac", to
 * a central controller and a room. onCreate reads the code and the room id, splits the code into a
 * serial and a password, and derives a device type from it. initData fills the header and collects
 * the controllers from GlobalData, preselecting the first. The add button sends an
 * add-slave-device command and arms a five-second warning timer, while the arrow opens a dialog
 * for picking another controller. The server's reply reaches viewListerner, which cancels the
 * timer, reports the result and returns to MainActivity on success.
 */
package com.prirolia.newsmarthome_android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.adapter.DeviceControlAdapter;
import com.prirolia.bean.Device;
import com.prirolia.bean.UserDevice;
import com.prirolia.global.GlobalData;
import com.prirolia.network.CMDReceiveListenerImpl;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD0E_AddSlaveDevice;
import com.prirolia.protocol.cmd.server.CMD0F_ServerAddSlaveDeviceResult;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.util.Request;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class Device_ControlActivity extends ParActivity {
	/**
	 * Controller picker dialog, built anew on every arrow tap.
	 */
	private Dialog timerDialog;

	private TextView tv_device_control_devicename, tv_device_control_device_mac,
			tv_device_control_center_control_name, tv_device_control_center_room;
	private ImageView img_return, iv_device_control_device_icon1;
	private LinearLayout lin_device_control_center,
			iv_device_control_right_arrow;
	private ListView lv_device_control_center;
	private String[] resIdByName;
	/**
	 * Static, so the adapter built for the latest dialog can be reached from outside this
	 * instance.
	 */
	public static DeviceControlAdapter deviceControlAdapter;
	private Button btn_add;
	/**
	 * sn and pwd are cut from mac in onCreate. roomName stays null when GlobalData.roomInfoMap has
	 * no name for the room.
	 */
	private String sn, pwd, mac, roomId, roomName;
	private Context context;
	/**
	 * Filled in initData with the devices of type 9 or 2 from GlobalData.getInfos().
	 */
	private List<com.prirolia.protocol.object.device.Device> centerControlList = new ArrayList<com.prirolia.protocol.object.device.Device>(); // 中控设备列表数据源
	/**
	 * Devices already in the target room, which checkDeviceName scans to pick an unused ordinal.
	 */
	private List<com.prirolia.protocol.object.device.Device> room_deviceList = new ArrayList<com.prirolia.protocol.object.device.Device>(); // 房间设备列表
	/**
	 * Index into the devicetype string array, set in initData.
	 */
	private int type = 0;
	/**
	 * One flag per entry of centerControlList, in the same order. The add button sends to the
	 * first true index, while the dismiss listener sets the labels for each true index, so the
	 * last one shown wins. Null when there is no controller.
	 */
	private boolean[] isChoosed;

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is ended in onPause, so page start and end stay paired.
		MobclickAgent.onPageStart("配置2.4G设备");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("配置2.4G设备");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_control_center);
		context = this;
		mac = getIntent().getStringExtra("mac");
		roomId = getIntent().getStringExtra("roomId");
		// Must be set before the room-name lookup below and before the dialog's dismiss listener
		// reads it.
		roomInfo = GlobalData.roomInfoMap;

		if (roomInfo != null && roomInfo.get(roomId) != null
				&& roomInfo.get(roomId).name != null) {
			roomName = roomInfo.get(roomId).name;
		}

		// Throws if roomId has no entry in GlobalData.roomHashMap, so callers must pass a known
		// room id.
		room_deviceList = GlobalData.roomHashMap.get(roomId).getDeviceList();

		// Characters 0 to 13 form the serial and everything from index 15 on forms the password,
		// so character 14 belongs to neither. A code shorter than 15 characters throws here.
		sn = mac.substring(0, 14);
		pwd = mac.substring(15);

		// Loaded before initData, which looks up the device name by type.
		resIdByName = context.getResources().getStringArray(R.array.devicetype);
		// Views are found before initData writes to them and before initListener attaches
		// listeners.
		findView();
		initData();
		initListener();
		// Registers viewListerner with the parent so server replies reach this screen.
		setCallbackListerner(viewListerner);
	}

	private HashMap<String, GroupInfo> roomInfo;

	/**
	 * Returns the devicetype entry at index type. An index outside the array throws and falls back
	 * to entry 0, so type 200 on a 30-entry array gives the first name.
	 */
	public String getResIdByName(int type) {
		String resId;
		try {
			resId = resIdByName[type];
		} catch (Exception e) {
			e.printStackTrace();
			resId = resIdByName[0];
		}
		return resId;
	}

	public void findView() {
		tv_device_control_devicename = (TextView) findViewById(R.id.tv_device_control_devicename);
		tv_device_control_device_mac = (TextView) findViewById(R.id.tv_device_control_device_mac);

		tv_device_control_center_control_name = (TextView) findViewById(R.id.tv_device_control_center_control_name);
		tv_device_control_center_room = (TextView) findViewById(R.id.tv_device_control_center_room);

		img_return = (ImageView) findViewById(R.id.img_return); // 返回按钮
		iv_device_control_device_icon1 = (ImageView) findViewById(R.id.iv_device_control_device_icon1); // 设备icon图片
		iv_device_control_right_arrow = (LinearLayout) findViewById(R.id.iv_device_control_right_arrow);
		btn_add = (Button) findViewById(R.id.btn_device_control_add);
	}

	public void initData() {
		tv_device_control_device_mac.setText(mac);
		// The type is normally the first two characters read as hex, so "0C" gives 12. A code
		// starting with "1A" gets 26 instead, or 27 or 28 when the text from index 11 up to six
		// characters before the end is exactly "1" or "2". With an 18-character code, that span is
		// the single character at index 11.
		if (mac.substring(0, 2).equals("1A")) {
			type = 26;
			if (mac.substring(11, mac.length() - 6).equals("1")) {
				type = 27;
			} else if (mac.substring(11, mac.length() - 6).equals("2")) {
				type = 28;
			}
		} else {
			type = Integer.parseInt(mac.substring(0, 2), 16);
		}
		iv_device_control_device_icon1.setImageResource(GlobalData
				.getResIdByType(true, type, 0));
		tv_device_control_devicename.setText(getResIdByName(type));

		// 初始化中控数据源
		for (int i = 0; i < GlobalData.getInfos().size(); i++) {
			if (GlobalData.getInfos().get(i).type == 9
					|| GlobalData.getInfos().get(i).type == 2) {
				centerControlList.add(GlobalData.getInfos().get(i));
			}
		}

		// 默认选中第一个中控
		if (centerControlList != null && centerControlList.size() > 0) {
			isChoosed = new boolean[centerControlList.size()];
			isChoosed[0] = true;
		} else {
			Util.showToast(context, context.getResources().getString(R.string.no_middle_control_please_add));
		}

		// Shows the target room at first; picking a controller in the dialog replaces it with that
		// controller's room.
		tv_device_control_center_room.setText(roomName);

		// 设置中控名称显示
		for (int i = 0; i < centerControlList.size(); i++) {
			if (isChoosed[i]) {
				tv_device_control_center_control_name
						.setText(centerControlList.get(i).name);// 中控设备名
			}
		}
	}

	/* 初始化事件 */
	public void initListener() {
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first selected controller gets a command, because break stops the loop
				// after it.
				if (isChoosed != null && isChoosed.length > 0) {
					for (int i = 0; i < isChoosed.length; i++) {
						if (isChoosed[i]) {
							// The name sent is the type name, then the free ordinal, then "-" and
							// the serial's last three characters in upper case. A serial ending in
							// "a3f" gives "<name><ordinal>-A3F".
							CMD0E_AddSlaveDevice cmdOE = new CMD0E_AddSlaveDevice(
									pwd,
									sn,
									centerControlList.get(i).id,
									getResIdByName(type) + checkDeviceName()
											+ "-"
											+ sn.toUpperCase().substring(
													sn.length() - 3,
													sn.length()), roomName,
									roomId);
							PublicCmdHelper.getInstance().sendCmd(cmdOE);
							// If nothing cancels this within five seconds, newHandler gets message
							// 1 and warns the user. viewListerner, onBackPressed and receiveCMDFF
							// cancel it.
							TimerTaskHelper.getInstance().startControlTimer(
									new TimerTask() {
										@Override
										public void run() {
											newHandler
													.sendEmptyMessage(1);
										}
									}, 5 * 1000);
							break;
						}
					}
				} else {
					Util.showToast(context, context.getResources().getString(R.string.no_middle_control_please_add));
				}
			}
		});
		img_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		iv_device_control_right_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (centerControlList.size() > 0) {
					timerDialog = new Dialog(context, R.style.dialog);
					timerDialog
							.setContentView(R.layout.device_control_center_dialog);
					// Shows each selected controller's name and, when its groupid is set, the name
					// stored for that group in roomInfo. roomInfo must then have an entry for that
					// group.
					timerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							for (int i = 0; i < isChoosed.length; i++) {
								if (isChoosed[i]) {
									tv_device_control_center_control_name
											.setText(centerControlList.get(i).name);// 中控名称
									if (centerControlList.get(i).groupid != null) {
										String centralControlRoom = roomInfo
												.get(centerControlList.get(i).groupid).name;
										tv_device_control_center_room
												.setText(centralControlRoom);// 中控所在房间
									}
								}
							}
						}
					});
					lin_device_control_center = (LinearLayout) timerDialog
							.findViewById(R.id.lin_device_control_center);
					lv_device_control_center = (ListView) timerDialog
							.findViewById(R.id.lv_device_control_center);
					// The same isChoosed array object is passed in, and the dismiss listener and
					// add button read that array after the dialog closes.
					deviceControlAdapter = new DeviceControlAdapter(context,
							centerControlList, isChoosed);

					lv_device_control_center.setAdapter(deviceControlAdapter); // 中控设备数据源
					// More than five rows caps the box at 250dp and enables scrolling. Otherwise
					// the box is sized to fit, so 3 rows give 3*48+10 = 154dp.
					if (lv_device_control_center.getCount() > 5) {
						ViewGroup.LayoutParams layp = lin_device_control_center
								.getLayoutParams();
						layp.height = dp2px(250);// 最大高度
						lin_device_control_center.setLayoutParams(layp);
						lv_device_control_center
								.setVerticalScrollBarEnabled(true);
					} else {
						ViewGroup.LayoutParams layp = lin_device_control_center
								.getLayoutParams();
						layp.height = dp2px(lv_device_control_center.getCount()
								* 48 + 10);
						lin_device_control_center.setLayoutParams(layp);
						lv_device_control_center
								.setVerticalScrollBarEnabled(false);
					}
					timerDialog.setCanceledOnTouchOutside(true);
					timerDialog.show();
				} else {
					Util.showToast(context, context.getResources().getString(R.string.no_middle_control_please_add));
				}
			}
		});
	}

	/**
	 * Picks the first ordinal string, from one to nine, not yet used by a same-type device in the
	 * room. Type here is the first two code characters read as hex, not the adjusted 26 to 28
	 * value. For each matching device, only the first ordinal in that order which its name
	 * contains is removed. Devices whose names contain the one and two strings leave three. An
	 * empty room returns one.
	 */
	private String checkDeviceName() {

		String result = context.getResources().getString(R.string.one);
		if (room_deviceList != null && room_deviceList.size() != 0) {
			List<String> namelist = new ArrayList<String>();
			namelist.add(context.getResources().getString(R.string.one));
			namelist.add(context.getResources().getString(R.string.two));
			namelist.add(context.getResources().getString(R.string.three));
			namelist.add(context.getResources().getString(R.string.four));
			namelist.add(context.getResources().getString(R.string.fiv));
			namelist.add(context.getResources().getString(R.string.six));
			namelist.add(context.getResources().getString(R.string.seven));
			namelist.add(context.getResources().getString(R.string.eight));
			namelist.add(context.getResources().getString(R.string.nine));
			for (int i = 0; i < room_deviceList.size(); i++) {
				// Both branches apply the same removal. The first only adds the condition that the
				// type name equals the color lamp string.
				if (getResIdByName(Integer.parseInt(mac.substring(0, 2), 16))
						.equals(context.getResources().getString(
								R.string.color_lamp))
						&& room_deviceList.get(i).type == Integer.parseInt(
								mac.substring(0, 2), 16)) {
					if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.one))) {
						if (namelist.contains(context.getResources().getString(
								R.string.one))) {
							namelist.remove(context.getResources().getString(
									R.string.one));

						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.two))) {
						if (namelist.contains(context.getResources().getString(
								R.string.two))) {
							namelist.remove(context.getResources().getString(
									R.string.two));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.three))) {
						if (namelist.contains(context.getResources().getString(
								R.string.three))) {
							namelist.remove(context.getResources().getString(
									R.string.three));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.four))) {
						if (namelist.contains(context.getResources().getString(
								R.string.four))) {
							namelist.remove(context.getResources().getString(
									R.string.four));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.fiv))) {
						if (namelist.contains(context.getResources().getString(
								R.string.fiv))) {
							namelist.remove(context.getResources().getString(
									R.string.fiv));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.six))) {
						if (namelist.contains(context.getResources().getString(
								R.string.six))) {
							namelist.remove(context.getResources().getString(
									R.string.six));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.seven))) {
						if (namelist.contains(context.getResources().getString(
								R.string.seven))) {
							namelist.remove(context.getResources().getString(
									R.string.seven));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.eight))) {
						if (namelist.contains(context.getResources().getString(
								R.string.eight))) {
							namelist.remove(context.getResources().getString(
									R.string.eight));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.nine))) {
						if (namelist.contains(context.getResources().getString(
								R.string.nine))) {
							namelist.remove(context.getResources().getString(
									R.string.nine));
						}
					}
				} else if (room_deviceList.get(i).type == Integer.parseInt(
						mac.substring(0, 2), 16)) {

					if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.one))) {
						if (namelist.contains(context.getResources().getString(
								R.string.one))) {
							namelist.remove(context.getResources().getString(
									R.string.one));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.two))) {
						if (namelist.contains(context.getResources().getString(
								R.string.two))) {
							namelist.remove(context.getResources().getString(
									R.string.two));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.three))) {
						if (namelist.contains(context.getResources().getString(
								R.string.three))) {
							namelist.remove(context.getResources().getString(
									R.string.three));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.four))) {
						if (namelist.contains(context.getResources().getString(
								R.string.four))) {
							namelist.remove(context.getResources().getString(
									R.string.four));

						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.fiv))) {
						if (namelist.contains(context.getResources().getString(
								R.string.fiv))) {
							namelist.remove(context.getResources().getString(
									R.string.fiv));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.six))) {
						if (namelist.contains(context.getResources().getString(
								R.string.six))) {
							namelist.remove(context.getResources().getString(
									R.string.six));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.seven))) {
						if (namelist.contains(context.getResources().getString(
								R.string.seven))) {
							namelist.remove(context.getResources().getString(
									R.string.seven));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.eight))) {
						if (namelist.contains(context.getResources().getString(
								R.string.eight))) {
							namelist.remove(context.getResources().getString(
									R.string.eight));
						}
					} else if (room_deviceList.get(i).name.contains(context
							.getResources().getString(R.string.nine))) {
						if (namelist.contains(context.getResources().getString(
								R.string.nine))) {
							namelist.remove(context.getResources().getString(
									R.string.nine));
						}
					}
				}
			}
			// Falls back to the first ordinal when all nine are taken, so names can repeat after
			// nine devices.
			if (namelist.size() == 0) {
				result = context.getResources().getString(R.string.one);
			} else {
				result = namelist.get(0);
			}
			return result;
		}
		return result;
	}

	/**
	 * Bound to the thread that creates the activity, so the timer thread can post message 1 and
	 * the toast is shown on that thread.
	 */
	Handler newHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Util.showToast(context, "设备可能无法添加成功，请退出重新扫描!");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Receives messages forwarded by the parent after setCallbackListerner. An arg1 of 15 carries
	 * the add-slave-device result in obj.
	 */
	OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {
			// Closes any open dialog before acting on any reply.
			Util.cancelAllDialog();
			switch (msg.arg1) {
			case 15:
				// The reply has arrived, so the five-second warning must not fire.
				TimerTaskHelper.getInstance().cancelControlTimer();
				CMD0F_ServerAddSlaveDeviceResult cmd0f = (CMD0F_ServerAddSlaveDeviceResult) msg.obj;
				if (cmd0f.result) {
					Device device = new Device(cmd0f.status.pid,
							cmd0f.status.id, cmd0f.status.id,
							cmd0f.status.name, pwd, cmd0f.status.place,
							cmd0f.status.subtype + "", cmd0f.status.type + "");

					UserDevice user_device = new UserDevice(
							CMDReceiveListenerImpl.user_id, cmd0f.status.id);
					// Each Request carries an action name, a method name and a payload set through
					// setReq. Exceptions from setReq are only logged.
					Request requestDevice = new Request();
					requestDevice.setAction("deviceController");
					requestDevice.setMethod("saveDevice");
					Request requestUserDevice = new Request();
					requestUserDevice.setAction("userDeviceController");
					requestUserDevice.setMethod("saveUserDevice");
					try {
						requestDevice.setReq(device);
						requestUserDevice.setReq(user_device);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Util.showToast(Device_ControlActivity.this, context.getResources().getString(R.string.equipment_add_success));
					if(cmd0f!=null&& cmd0f.status!=null){
						// 05 is an octal literal equal to 5. For types 5 and 10, the pairing flag
						// for this device id is cleared.
						if(cmd0f.status.type==05||cmd0f.status.type==10){
							sPreferenceUtil.setIs_Pairing(cmd0f.status.id,false);
						}
					}
					// CLEAR_TOP removes the activities above an existing MainActivity in the task,
					// so this screen closes as well.
					startActivity(new Intent(context, MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					Util.showToast(Device_ControlActivity.this, context.getResources().getString(R.string.device_add_failed_please_re_add));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void receiveCMD0F(boolean isSuccess) {
		super.receiveCMD0F(isSuccess);
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * 250dp on a screen of density 2.0 gives 500px. The cast drops any fraction.
	 */
	private int dp2px(int dp) {
		/* 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public void onBackPressed() {
		// Cancelled first so the warning cannot appear after the user leaves.
		TimerTaskHelper.getInstance().cancelControlTimer();
		super.onBackPressed();
	}

	@Override
	public void receiveCMDFF(Message msg) {
		super.receiveCMDFF(msg);
		// Cancels the timer only when the message carries an exception object.
		CMDFF_ServerException exception = (CMDFF_ServerException) msg.obj;
		if(exception!=null){
			TimerTaskHelper.getInstance().cancelControlTimer();
		}
	}
}
