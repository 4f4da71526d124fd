/*
 * Base activity that other screens extend to share one pipeline for server and LAN device
 * messages. onCreate builds a main-looper Handler, and onResume puts that Handler into
 * Notification.callbackHandlers as the only entry. Incoming messages are routed by msg.arg1 to the
 * receive* methods, which check the server's device, room and lock lists against DBHelper rows, or
 * to a registered OnHandlerCallbackListerner. As the LAN socket listener, onSocketReceive hands
 * control and status frames to lanReceiveControlResult, which updates devices in GlobalData.infos
 * in place according to the two-character prefix of their id. Shared state lives in GlobalData
 * statics and in the PublicCmdHelper and DBHelper singletons.
 */
package com.prirolia.newsmarthome_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.prirolia.activities.air.Air_ConfigActivity;
import com.prirolia.bean.DeviceSN;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.config.socket.LanSocketClientHandler;
import com.prirolia.databaseutil.DBHelper;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.netinfo.UdpServer;
import com.prirolia.network.Notification;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD04_GetAllDeviceList;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD11_ServerDelDeviceResult;
import com.prirolia.protocol.cmd.server.CMD2D_ServerQueryNormalDevices;
import com.prirolia.protocol.cmd.server.CMD67_ServerEditAdditionalInfo;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.GateLockDevice;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.util.MyApplication;
import com.prirolia.util.SharePreferenceUtil;
import com.prirolia.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements LanSocketClientHandler.OnSocketListener, so the same activity handles server messages
 * through its Handler and LAN frames through onSocketReceive and onSocketClosed.
 */
public class ParActivity extends FragmentActivity implements
		LanSocketClientHandler.OnSocketListener {

	/**
	 * Assigned in onCreate only while still null, and sPreferenceUtil is copied from it at the
	 * same moment, so both stay null until onCreate has run.
	 */
	public MyApplication myApplication;
	public SharePreferenceUtil sPreferenceUtil;
	public DBHelper dbHelper;

	/**
	 * Obtained from UdpServer.getInstance in onCreate, which starts or stops it depending on
	 * whether the server connection is up.
	 */
	public UdpServer udpServer;
	/**
	 * lanReceive00CMD sends queued bytes through this client, and only when both it and
	 * noSendDatas are non-null.
	 */
	public LanSocketClient lanSocketClient;
	/**
	 * Bytes waiting for a LAN connection; lanReceive00CMD sends them when command 0x00 arrives and
	 * then sets this back to null.
	 */
	public byte[] noSendDatas;

	/**
	 * Intent extra keys and values for subclasses; none of them is read inside this class.
	 */
	public final String EXTRA_KEY_PAR = "parent";
	public final String PAR_SOCKET = "socket";
	public final String PAR_SWTICH = "switch";
	public final String EXTRA_KEY_DEVICE_ID = "device_id";

	public final String EXTRA_KEY_TIMER_INFO_ON = "timerInfo_on";
	public final String EXTRA_KEY_TIMER_INFO_OFF = "timerInfo_on";

	public final String KEY_CURRENCY_POSITION = "currency_position";

	/**
	 * Created by initHandler in onCreate on the main looper, so every receive* method it calls
	 * runs on the UI thread; onResume registers it with Notification and onPause removes it.
	 */
	private Handler handler;

	/**
	 * Dispatches on msg.arg1 rather than msg.what, so senders must put the command code in arg1
	 * and the decoded packet, where needed, in msg.obj.
	 */
	private void initHandler() {
		handler = new Handler(getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.arg1) {
				// -1 is the connection-failure code, outside the range of protocol command bytes.
				case -1:
					receiveE1_connectFail();
					break;
				case 0x01:
					receive01_setLoginParam();
					break;
				case 0x03:
					receive03_userLoginSuccessSend68();
					break;
				case 0x0D:
					receive0D_Send04_GetAllDevice(msg);
					break;

				case 0x05:
					receiveCMD05(msg);
					break;
				case 0x11:
					receiveCMD11(msg);
					break;
				case 0xFC:
					receiveCMDFC(msg);
					break;

				case 0xFF:
					receiveCMDFF(msg);
					break;

				case 0x69:
					receiveCMD69(msg);
					break;

				case 0x67:
					receiveCMD67(msg);
					break;

				case 0xFD:
					receiveCMDFD(msg);
					break;

				case 0x25:

					receiveCMD25();
					break;
				case 0x2D:
					receiveCMD2D(msg);
					break;

				// Codes with no case here go to callbackListerner when one is set; with no
				// listener the message is dropped.
				default:
					if (callbackListerner != null) {
						callbackListerner.viewOperator(msg);
					}
					break;
				}
				// Returning false makes Handler also call its own handleMessage, which this
				// anonymous Handler does not override.
				return false;
			}
		});
	}

	protected void receiveCMD25() {

	}

	/**
	 * Brings the stored normal devices of GlobalData.user_phone in line with the server list. Rows
	 * whose devid is missing from the packet are deleted, then every packet device is saved and
	 * put into GlobalData.normalList. Example: the database holds A and B and the server sends B
	 * and C, so A is deleted, B and C are saved and normalList becomes [B, C]. This key is
	 * user_phone, unlike the phone plus suffix used elsewhere in this class.
	 */
	protected void receiveCMD2D(Message msg) {
		CMD2D_ServerQueryNormalDevices pack = (CMD2D_ServerQueryNormalDevices) msg.obj;
		ArrayList<NormalDevice> array_device = (ArrayList<NormalDevice>) pack.devices;
		List<NormalDevice> list = dbHelper
				.getAllNormalDevice(GlobalData.user_phone);
		// Cleared first so that after the loop below the list holds exactly the devices from this
		// packet.
		GlobalData.normalList.clear();
		for (NormalDevice dev : list) {
			boolean isIN = false;
			// Linear search by devid for each stored device, so the cost grows with the product of
			// the two list sizes.
			for (int i = 0; i < array_device.size(); i++) {
				NormalDevice dev1 = array_device.get(i);
				if (dev.devid.equals(dev1.devid)) {
					isIN = true;
					break;
				}
			}
			if (!isIN) {
				dbHelper.delNormalDevice(dev.devid, GlobalData.user_phone);
			}
		}
		for (NormalDevice dev : array_device) {
			GlobalData.normalList.add(dev);
			dbHelper.saveNormalDevice(dev, GlobalData.user_phone);
		}
		// dbHelper is a shared singleton, closed after each batch of reads and writes here.
		dbHelper.close();
	}

	/**
	 * Receives every handler message whose arg1 matches no case in initHandler.
	 */
	private OnHandlerCallbackListerner callbackListerner;

	public void setCallbackListerner(
			OnHandlerCallbackListerner callbackListerner) {
		this.callbackListerner = callbackListerner;
	}

	/**
	 * Set to this in onCreate; toasts, dialogs and resource lookups go through it.
	 */
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The handler must exist before onResume registers it with Notification.
		initHandler();
		dbHelper = DBHelper.getInstance(getApplicationContext());
		registerBoradcastReceiver();
		if (myApplication == null) {
			myApplication = (MyApplication) getApplication();
			sPreferenceUtil = myApplication.sPreferenceUtil;
		}

		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		udpServer = UdpServer.getInstance(mWifiManager);

		// UDP runs only while PublicCmdHelper has no server connection; once connected it is
		// stopped.
		if (!PublicCmdHelper.getInstance().isConnected()) {

			udpServer.startUdp();
		} else {

			udpServer.stopUpd();
		}
		// Joins GlobalData.activities so the home-key receiver can finish every open screen;
		// onDestroy removes it.
		GlobalData.activities.add(this);
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra, which
		// mHomeKeyEventReceiver reads to tell a home press from other causes.
		registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Home key pressed: save the devices, close all activities and the
	 * socket, then kill the process
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		// 长按Home键 或者 activity切换键
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					dbHelper.saveAllDevice(GlobalData.infos,
							sPreferenceUtil.getPhone() + "%20000");
					for (NormalDevice nd : GlobalData.normalList)
						dbHelper.saveNormalDevice(nd, sPreferenceUtil.getPhone()
								+ "%20000");
					dbHelper.close();
					for (Activity activity : GlobalData.activities) {
						activity.finish();
					}
					PublicCmdHelper.getInstance().setCloseSocketTag(0);
					PublicCmdHelper.getInstance().closeSocket();
					GlobalData.isExit = true;
					// killProcess ends this process, so the finish calls above get no lifecycle
					// steps after this point.
					android.os.Process.killProcess(android.os.Process.myPid());
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
		}
	};

	private LocalBroadcastManager localBroadcastManager;
	private WifiManager mWifiManager;

	/**
	 * Listens through LocalBroadcastManager, so only broadcasts sent in-process with action
	 * "nonetState" reach mBroadcastReceiver; onDestroy unregisters it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("nonetState");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(mBroadcastReceiver,
				myIntentFilter);
	}

	// 定义BroadcastReceiver
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The decision uses the "data" extra, not the intent action. Without that extra,
			// action is null and the Log.d and equals calls below throw NullPointerException.
			String action = intent.getStringExtra("data");
			Log.d("action", action);
			// Any value other than "nonetState" starts a reconnect, and only when PublicCmdHelper
			// reports no connection.
			if (!action.equals("nonetState")) {
				if (!PublicCmdHelper.getInstance().isConnected()) {
					initServerConnect();
				}
			}
		}
	};

	@SuppressLint("DefaultLocale")
	protected boolean checkIsNet(Device device) {
		boolean isNet = false;
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// getBSSID is null or empty when the phone is not joined to an access point, which leaves
		// isNet false.
		String bssid = wifiInfo.getBSSID();
		if (bssid != null && !bssid.equals("")) {
			// Normalized to the same form as the uppercased apmac so that equals can compare them.
			String mac = getWIFIMac(bssid);
			if (device.pid == null || "".equals(device.pid)) {
				if (device.netinfo != null && device.netinfo.apmac != null) {
					device.netinfo.apmac = device.netinfo.apmac.toUpperCase();
					if (device.netinfo.apmac.equals(mac)) {
						final Device dev = device;
						LanSocketClient lanSocket = GlobalData.tcps
								.get(device.id);
						// An existing client under this id is reused as is; a new one is created,
						// stored and connected on a worker thread so the connect runs off the main
						// thread.
						if (lanSocket == null) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									LanSocketClient lSocket = new LanSocketClient();
									GlobalData.tcps.put(dev.id, lSocket);
									lSocket.connect(dev.netinfo.devip, 220);
								}
							}).start();
						}
						isNet = true;
					}
				}
			} else {
				// Sub-device branch: scans GlobalData.infos for the parent whose id equals
				// device.pid and tests that parent's AP MAC instead.
				for (Device dev : GlobalData.infos) {
					if (dev.id.equals(device.pid)) {
						if (dev.netinfo != null && dev.netinfo.apmac != null) {
							dev.netinfo.apmac = dev.netinfo.apmac.toUpperCase();
							if (dev.netinfo.apmac.equals(mac)) {
								final Device dev1 = dev;
								LanSocketClient lanSocket = GlobalData.tcps
										.get(dev.id);
								if (lanSocket == null) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											LanSocketClient lSocket = new LanSocketClient();
											GlobalData.tcps.put(dev1.id, lSocket);
											lSocket.connect(dev1.netinfo.devip,
													220);
										}
									}).start();
								}
								// Returns on the first matching parent; the socket is opened for
								// the parent's id and IP, not for the sub-device.
								return true;
							}
						}
					}
				}
			}
		}
		return isNet;
	}

	/**
	 * Written by the worker thread in isNetworkConnected and read when that method returns.
	 */
	private int resposeCode;

	/**
	 * Starts a thread that opens an HTTP connection and stores its status code in resposeCode. The
	 * result compares resposeCode with 200 as the field stands when this method returns, while the
	 * thread sets the field whenever its own request completes.
	 */
	public boolean isNetworkConnected() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				URL url;
				try {
					url = new URL("http://www.baidu.com");
					HttpURLConnection conn;
					conn = (HttpURLConnection) url.openConnection();
					// 5000 ms connect timeout; any exception only prints a stack trace and leaves
					// resposeCode unchanged.
					conn.setConnectTimeout(5000);
					conn.connect();
					resposeCode = conn.getResponseCode();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return resposeCode == 200;
	}

	@SuppressLint("DefaultLocale")
	private String getWIFIMac(String bssid) {
		String[] macs = bssid.split(":");
		String mac = "";
		for (int i = 0; i < macs.length; i++) {
			// Pads any group whose length is not 2 by one character.
			if (macs[i].length() != 2) {
				macs[i] = "0" + macs[i];
			}
			mac += macs[i];
		}

		return mac.toUpperCase();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!PublicCmdHelper.getInstance().isConnected()) {
			// 判断手机号与密码是否有效
			if (!"".equals(sPreferenceUtil.getPhone())
					&& !"".equals(sPreferenceUtil.getPw())) {
				// 连接服务器
				initServerConnect();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Notification.callbackHandlers.size() != 0) {
			Notification.callbackHandlers.clear();
		}
		Notification.callbackHandlers.add(handler);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		// Removed before super.onPause so a paused screen stops handling notifications; the next
		// resumed screen adds its own.
		Notification.callbackHandlers.remove(handler);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		GlobalData.activities.remove(this);
		localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(this.mHomeKeyEventReceiver);
		super.onDestroy();
	}

	public String et2String(EditText et) {
		return et.getText().toString();
	}

	/**
	 * No case in initHandler routes here; it only prints whether the 2.4G add succeeded.
	 */
	public void receiveCMD0F(boolean isSuccess) {
		System.out.println("收到添加2.4G设备,添加" + isSuccess);
	}

	/**
	 * After the server's 0x0D the full device list is requested; msg is not read.
	 */
	public void receive0D_Send04_GetAllDevice(Message msg) {
		PublicCmdHelper.getInstance()
				.sendCmd(new CMD04_GetAllDeviceList());
	}

	/**
	 * Reconciles the stored lock SN and SNID rows for cmd67.id with GlobalData.SN and
	 * GlobalData.SNID. On a worker thread, rows missing from those lists are deleted and then
	 * every list entry is saved. The lists are fetched on the main thread before the thread starts
	 * and are dereferenced inside it, so both maps must hold an entry for cmd67.id.
	 */
	protected void receiveCMD67(Message msg) {
		final CMD67_ServerEditAdditionalInfo cmd67 = (CMD67_ServerEditAdditionalInfo) msg.obj;
		final List<DeviceSN> sns = GlobalData.SN.get(cmd67.id);
		final List<DeviceSNID> snids = GlobalData.SNID.get(cmd67.id);

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<DeviceSN> deviceSNs = dbHelper.getLockSN(cmd67.id);
				for (int i = 0; i < deviceSNs.size(); i++) {
					DeviceSN deviceSN = deviceSNs.get(i);
					boolean isIn = false;
					for (int j = 0; j < sns.size(); j++) {
						DeviceSN deviceSN1 = sns.get(j);
						if (deviceSN.getId().equals(deviceSN1.getId())) {
							isIn = true;
							break;
						}
					}
					if (!isIn)
						dbHelper.delLockSN(deviceSN.getId());
				}
				List<DeviceSNID> deviceSNIDs = dbHelper.getLockSNID(cmd67.id);
				for (int i = 0; i < deviceSNIDs.size(); i++) {
					DeviceSNID deviceSN = deviceSNIDs.get(i);
					boolean isIn = false;
					for (int j = 0; j < snids.size(); j++) {
						DeviceSNID deviceSN1 = snids.get(j);
						if (deviceSN.getId().equals(deviceSN1.getId())) {
							isIn = true;
							break;
						}
					}
					if (!isIn)
						dbHelper.delLockSNID(deviceSN.getId());
				}
				for (int i = 0; i < sns.size(); i++) {
					DeviceSN deviceSN = sns.get(i);
					dbHelper.savaLockSN(deviceSN);
				}
				for (int i = 0; i < snids.size(); i++) {
					DeviceSNID deviceSN = snids.get(i);
					dbHelper.saveLockSNID(deviceSN);
				}
				dbHelper.close();
			}
		}).start();

	}

	/**
	 * Calls starToConnectServer on a new thread each time; onRestart, the local broadcast receiver
	 * and the notNetWork dialog all use it.
	 */
	public void initServerConnect() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				PublicCmdHelper.getInstance().starToConnectServer();
			}
		}).start();
	}

	public void receive01_setLoginParam() {
	}

	/**
	 * Code -1: closes every dialog Util tracks and shows the connection error string.
	 */
	public void receiveE1_connectFail() {
		Util.cancelAllDialog();
		Util.showToast(context, context.getResources().getString(R.string.er0));
	}

	/**
	 * After login succeeds (0x03), asks the server for the group list with CMD68 "list"; the reply
	 * arrives as 0x69.
	 */
	public void receive03_userLoginSuccessSend68() {
		PublicCmdHelper.getInstance().sendCmd(
				new CMD68_EditGroup("list", null));
	}

	/**
	 * With no rooms in GlobalData.roomHashMap, asks the server to add one group named by the
	 * livingroom string; otherwise it requests the device list.
	 */
	public void receiveCMD69(Message msg) {

		if (GlobalData.roomHashMap.isEmpty()) {
			List<GroupInfo> groupList = new ArrayList<GroupInfo>();
			groupList.add(new GroupInfo(null, context.getResources()
					.getString(R.string.livingroom), 0));
			PublicCmdHelper.getInstance().sendCmd(
					new CMD68_EditGroup("add", groupList));
		} else {
			PublicCmdHelper.getInstance().sendCmd(
					new CMD04_GetAllDeviceList());
		}
	}

	/**
	 * A worker thread deletes stored devices, under the phone plus "%20000" key, that are absent
	 * from GlobalData.infos, saves all of infos, and deletes stored rooms whose id has no entry in
	 * GlobalData.roomHashMap. Meanwhile the main thread closes dialogs and runs checkIsNet on each
	 * top-level device (empty pid) to open LAN sockets where the Wi-Fi matches.
	 */
	public void receiveCMD05(Message msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Device> list = dbHelper.getAllDevice(sPreferenceUtil
						.getPhone() + "%20000");
				for (int i = 0; i < list.size(); i++) {
					Device device = list.get(i);
					boolean isIN = false;
					// Matching is by device id with a linear scan for each stored device.
					for (int j = 0; j < GlobalData.getInfos().size(); j++) {
						Device device2 = GlobalData.getInfos().get(j);
						if (device.id.equals(device2.id)) {
							isIN = true;
							break;
						}
					}
					if (!isIN) {
						dbHelper.delDevice(device);
					}
				}
				dbHelper.saveAllDevice(GlobalData.infos,
						sPreferenceUtil.getPhone() + "%20000");
				List<Room> roomList = dbHelper.getRooms(sPreferenceUtil
						.getPhone() + "%20000");
				for (int i = 0; i < roomList.size(); i++) {
					Room room = roomList.get(i);
					Room room2 = GlobalData.roomHashMap.get(room.getId());
					if (room2 == null) {
						dbHelper.deleteRoom(room);
					}
				}
				dbHelper.close();
			}
		}).start();

		Util.cancelAllDialog();
		if (GlobalData.getInfos().size() > 0) {
			for (int i = 0; i < GlobalData.getInfos().size(); i++) {
				Device device = GlobalData.get(i);
				if (device.pid == null || "".equals(device.pid)) {
					checkIsNet(device);
				}
			}
		}
	}

	/**
	 * Acts only when cmd11.result is true. For the device in GlobalData.infos whose id equals
	 * cmd11.status.id, it deletes the database row on a worker thread, closes any LAN client
	 * stored under that id and removes the device from infos.
	 */
	public void receiveCMD11(Message msg) {
		final CMD11_ServerDelDeviceResult cmd11 = (CMD11_ServerDelDeviceResult) msg.obj;
		if (cmd11.result) {
			for (int i = 0; i < GlobalData.getInfos().size(); i++) {
				if (GlobalData.getInfos().get(i).id.equals(cmd11.status.id)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (dbHelper != null)
								dbHelper.delDevice(cmd11.status);
						}
					}).start();
					// The client is closed but its GlobalData.tcps entry is left; onSocketClosed
					// is where entries that are no longer connected get pruned.
					LanSocketClient lanSocketClient = GlobalData.tcps
							.get(GlobalData.getInfos().get(i).id);
					if (lanSocketClient != null) {
						lanSocketClient.close();
					}
					GlobalData.removeInfos(i);
				}
			}
		}
	}

	public void receiveCMDFD(Message msg) {

	}

	/**
	 * Repeats the LAN reachability check for each top-level device unless isconfig is true; an
	 * empty or null device list does nothing.
	 */
	public void receiveCMDFC(Message msg) {

		if (GlobalData.getInfos() != null && GlobalData.getInfos().size() > 0) {
			for (int i = 0; i < GlobalData.getInfos().size(); i++) {
				Device device = GlobalData.get(i);
				if (device.pid == null || "".equals(device.pid)) {
					if (!isconfig)
						checkIsNet(device);
				}
			}
		}

	}

	/**
	 * Returns the current Wi-Fi SSID with the surrounding double quotes removed, for example
	 * "\"Home\"" becomes "Home". It returns "" when the WifiManager or the connection info is
	 * null, and null when getSSID is null.
	 */
	public String getSSid() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			return "";
		WifiInfo wi = wm.getConnectionInfo();
		if (wi == null)
			return "";
		String ssid = wi.getSSID();
		// Needs length above 2 and quotes at both ends; a value without both quotes is returned
		// unchanged.
		if (ssid != null && ssid.length() > 2 && ssid.charAt(0) == '"'
				&& ssid.charAt(ssid.length() - 1) == '"') {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;

	}

	/**
	 * Package-private flag, false by default and never set in this class; while true, receiveCMDFC
	 * skips checkIsNet.
	 */
	boolean isconfig;
	/**
	 * Written by the worker thread in getCurrentVersion and read when that method returns.
	 */
	private int version;

	/**
	 * Maps a server error code to a toast using the string resource named after it (for example
	 * 405 uses er405), after closing the progress dialog. Codes not listed fall back to
	 * othererror. A few codes have side effects: 107 clears the stored device id and
	 * GlobalData.device and re-requests the device list, and 109 and 623 set GlobalData.isAllRight
	 * to false. msg.obj must be a CMDFF_ServerException.
	 */
	public void receiveCMDFF(Message msg) {
		Util.cancelProgressDialog();
		final CMDFF_ServerException error = (CMDFF_ServerException) msg.obj;
		if (error.code == 1) {
			Toast.makeText(context, getRes(R.string.er1), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 2) {
			Toast.makeText(context, getRes(R.string.er2), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 5) {
			Toast.makeText(context, getRes(R.string.er5), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 6) {
			// Code 6 shows its toast only when error.info is null; otherwise it shows nothing.
			if (error.info == null) {
				Toast.makeText(context, getRes(R.string.er6), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (error.code == 7) {
			Toast.makeText(context, getRes(R.string.er7), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 8) {
			Toast.makeText(context, getRes(R.string.er8), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 9) {
			Toast.makeText(context, getRes(R.string.er9), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 10) {
			Toast.makeText(context, getRes(R.string.er10), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 101) {
			Toast.makeText(context, getRes(R.string.er101), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 102) {
			Toast.makeText(context, getRes(R.string.er102), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 104) {
			Toast.makeText(context, getRes(R.string.er104), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 105) {
			Toast.makeText(context, getRes(R.string.er105), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 106) {
			Toast.makeText(context, getRes(R.string.er106), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 107) {
			Toast.makeText(context, getRes(R.string.er107), Toast.LENGTH_SHORT)
					.show();
			// Clears the saved device id before nulling GlobalData.device; the list is
			// re-requested only while the server connection is up.
			if (sPreferenceUtil != null)
				sPreferenceUtil.setDeviceId("");
			GlobalData.device = null;
			if (PublicCmdHelper.getInstance().isConnected())
				PublicCmdHelper.getInstance().sendCmd(
						new CMD04_GetAllDeviceList());
		} else if (error.code == 108) {
			Toast.makeText(context, getRes(R.string.er108), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 109) {
			GlobalData.isAllRight = false;
			Toast.makeText(context, getRes(R.string.er109), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 110) {
			Toast.makeText(context, getRes(R.string.er110), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 111) {
			Toast.makeText(context, getRes(R.string.er111), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 112) {
			Toast.makeText(context, getRes(R.string.er112), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 201) {
			Toast.makeText(context, getRes(R.string.er201), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 404) {
			Toast.makeText(context, getRes(R.string.er404), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 405) {
			Toast.makeText(context, getRes(R.string.er405), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 406) {
			Toast.makeText(context, getRes(R.string.er406), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 407) {
			Toast.makeText(context, getRes(R.string.er407), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 408) {
			Toast.makeText(context, getRes(R.string.er408), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 409) {
			Toast.makeText(context, getRes(R.string.er409), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 410) {
			Toast.makeText(context, getRes(R.string.er410), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 411) {
			Toast.makeText(context, getRes(R.string.er411), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 412) {
			Toast.makeText(context, getRes(R.string.er412), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 413) {
			Toast.makeText(context, getRes(R.string.er413), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 414) {
			Toast.makeText(context, getRes(R.string.er414), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 501) {
			Toast.makeText(context, getRes(R.string.er501), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 502) {
			Toast.makeText(context, getRes(R.string.er502), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 503) {
			Toast.makeText(context, getRes(R.string.er503), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 504) {
			Toast.makeText(context, getRes(R.string.er504), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 505) {
			Toast.makeText(context, getRes(R.string.er505), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 506) {
			Toast.makeText(context, getRes(R.string.er506), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 507) {
			Toast.makeText(context, getRes(R.string.er507), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 508) {
			Toast.makeText(context, getRes(R.string.er508), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 509) {
			Toast.makeText(context, getRes(R.string.er509), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 510) {
			Toast.makeText(context, getRes(R.string.er510), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 511) {
			Toast.makeText(context, getRes(R.string.er511), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 512) {
			Toast.makeText(context, getRes(R.string.er512), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 513) {
			Toast.makeText(context, getRes(R.string.er513), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 514) {
			Toast.makeText(context, getRes(R.string.er514), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 515) {
			Toast.makeText(context, getRes(R.string.er515), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 516) {
			Toast.makeText(context, getRes(R.string.er516), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 601) {
			Toast.makeText(context, getRes(R.string.er601), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 602) {
			Toast.makeText(context, getRes(R.string.er602), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 603) {
			Toast.makeText(context, getRes(R.string.er603), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 604) {
			Toast.makeText(context, getRes(R.string.er604), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 605) {
			Toast.makeText(context, getRes(R.string.er605), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 606) {
			Toast.makeText(context, getRes(R.string.er606), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 607) {
			Toast.makeText(context, getRes(R.string.er607), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 608) {
			Toast.makeText(context, getRes(R.string.er608), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 609) {
			Toast.makeText(context, getRes(R.string.er609), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 610) {
			Toast.makeText(context, getRes(R.string.er610), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 611) {
			Toast.makeText(context, getRes(R.string.er611), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 612) {
			Toast.makeText(context, getRes(R.string.er612), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 613) {
			Toast.makeText(context, getRes(R.string.er613), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 614) {
			Toast.makeText(context, getRes(R.string.er614), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 615) {
			Toast.makeText(context, getRes(R.string.er615), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 616) {
			Toast.makeText(context, getRes(R.string.er616), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 620) {
			Toast.makeText(context, getRes(R.string.er620), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 621) {
			Toast.makeText(context, getRes(R.string.er621), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 622) {
			Toast.makeText(context, getRes(R.string.er622), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 623) {
			GlobalData.isAllRight = false;
			Toast.makeText(context, getRes(R.string.er623), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 624) {
			Toast.makeText(context, getRes(R.string.er624), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 625) {
			Toast.makeText(context, getRes(R.string.er625), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 626) {
			Toast.makeText(context, getRes(R.string.er626), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 627) {
			Toast.makeText(context, getRes(R.string.er627), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 700) {
			Toast.makeText(context, getRes(R.string.er700), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 701) {
			Toast.makeText(context, getRes(R.string.er701), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 800) {
			Toast.makeText(context, getRes(R.string.er800), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 801) {
			Toast.makeText(context, getRes(R.string.er801), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 802) {
			Toast.makeText(context, getRes(R.string.er802), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 803) {
			Toast.makeText(context, getRes(R.string.er803), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 804) {
			Toast.makeText(context, getRes(R.string.er804), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 805) {
			Toast.makeText(context, getRes(R.string.er805), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 806) {
			Toast.makeText(context, getRes(R.string.er806), Toast.LENGTH_SHORT)
					.show();
		} else if (error.code == 999) {
			Toast.makeText(context, getRes(R.string.er999), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Every code not matched above, including the gaps between listed codes, ends here.
			Toast.makeText(context, getRes(R.string.othererror),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * getText returns a CharSequence, which is turned into a String for Toast and dialog text.
	 */
	protected String getRes(int id) {
		return getText(id).toString();
	}

	/**
	 * Starts a thread that downloads a JSON document and stores its integer "version" in the
	 * version field, storing 10003 when any exception occurs. The return value is the field as it
	 * stands when this method returns, while the thread updates it whenever the request finishes.
	 */
	protected int getCurrentVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStreamReader in = null;
				try {
					// Fetch the latest version info
					URL url = new URL(
							"http://203.0.113.10:223/rsq/air/version.json");
					connection = (HttpURLConnection) url.openConnection();
					in = new InputStreamReader(connection.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(in);
					StringBuffer sb = new StringBuffer();
					String str;

					// Lines are joined without separators, which JSONObject accepts since line
					// breaks are only whitespace in JSON.
					while ((str = bufferedReader.readLine()) != null) {
						sb.append(str);
					}
					String response = sb.toString();
					JSONObject jsonObj = new JSONObject(response);
					version = jsonObj.getInt("version");
				} catch (Exception e) {
					version = 10003;
				} finally {
					// Runs on both success and failure, so the connection and reader are released
					// either way.
					if (connection != null) {
						connection.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
		return version;
	}

	/**
	 * Implemented by screens that want the messages initHandler has no case for; register it with
	 * setCallbackListerner.
	 */
	public interface OnHandlerCallbackListerner {
		void viewOperator(Message msg);
	}

	/**
	 * 网络异常,请打开网络弹出提示框
	 */
	public void notNetWork() {
		// Posted with runOnUiThread so the call works from worker threads; the confirm button
		// starts a reconnect and dismisses, and the cancel button has a null listener.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Util.showAlertDialog(
						context,
						context.getResources().getString(R.string.warning),
						context.getResources().getString(
								R.string.network_is_not_open),
						context.getResources().getString(R.string.connect),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								initServerConnect();
								dialog.dismiss();
							}
						}, context.getResources().getString(R.string.str_cancel),
						null);
			}
		});
	}

	/**
	 * Returns true only when a running process whose name equals this package name has
	 * IMPORTANCE_FOREGROUND; a null process list returns false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onSocketConnected() {
	}

	@Override
	public void onSocketClosed() {
		Iterator<Map.Entry<String, LanSocketClient>> iterator = GlobalData.tcps
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, LanSocketClient> next = iterator.next();
			LanSocketClient lanSocketClient1 = next.getValue();
			if (!lanSocketClient1.isConnected()) {
				// iterator.remove is used because removing through the map while iterating would
				// throw ConcurrentModificationException.
				iterator.remove();
			}
		}
	}

	@Override
	public void onSocketReceive(LanServerCmd serverCmd) {
		switch (serverCmd.cmd) {
		case 0x00:
			lanReceive00CMD();
			break;
		case 0x0a:
			lanReceiveControlResult(serverCmd);
			break;
		case 0x0b:
			lanReceiveStatusChangeNotification(serverCmd);
			break;
		case 0x10:
			lanReceiveConfigResult(serverCmd);
			break;
		default:
			break;
		}
	}

	public void lanReceive00CMD() {
		// Data queued while no LAN connection existed is sent once when command 0x00 arrives. It
		// is then cleared so it is not sent again. A lone 0x80 is a queued pairing request.
		if (noSendDatas != null && lanSocketClient != null) {
			if (noSendDatas.length == 1 && noSendDatas[0] == (byte) 0x80) {
				// Uses GlobalData.device.id as the target, so GlobalData.device must be set when
				// queued data exists.
				lanSocketClient.sendMatchData(GlobalData.device.id, noSendDatas);
			} else {
				lanSocketClient.sendControlData(GlobalData.device.id, noSendDatas);
			}
			noSendDatas = null;
		}
	}

	public void lanReceiveConfigResult(LanServerCmd serverCmd) {
	}

	/**
	 * serverCmd.mac holds a device id, and its first two characters select how datas is decoded.
	 * The device with that id in GlobalData.infos is marked online and updated, then removed and
	 * reinserted at the same index, so list order is kept. Branches that cast assume the stored
	 * object has the matching subclass. Byte fields copied without & 0xff keep Java's signed
	 * range, so 0xC8 arrives as -56.
	 */
	public void lanReceiveControlResult(LanServerCmd serverCmd) {
		if (serverCmd.mac.startsWith("09")) {
			for (int j = 0; j < GlobalData.infos.size(); j++) {
				Device device = GlobalData.infos.get(j);
				if (device.id.equals(serverCmd.mac)) {
					device.online = true;
					GlobalData.infos.remove(j);
					GlobalData.infos.add(j, device);
					break;
				}
			}
		} else if (serverCmd.mac.startsWith("01")
				|| serverCmd.mac.startsWith("02")
				|| serverCmd.mac.startsWith("03")) {
			for (int j = 0; j < GlobalData.infos.size(); j++) {
				Device device = GlobalData.infos.get(j);
				if (device.id.equals(serverCmd.mac)) {
					device.online = true;
					if (device.id.equals(serverCmd.mac)) {
						device.online = true;
						// Exactly two bytes: datas[1] nonzero means on, so [0x00, 0x01] sets power
						// on; any other length only marks the device online.
						if (serverCmd.datas != null && serverCmd.datas.length == 2) {
							device.setPower(serverCmd.datas[1] != 0);
						}
						GlobalData.infos.remove(j);
						GlobalData.infos.add(j, device);
						break;
					}
				}
			}
		} else if (serverCmd.mac.startsWith("04")) {
			for (int j = 0; j < GlobalData.infos.size(); j++) {
				Device device = GlobalData.infos.get(j);
				if (device.id.equals(serverCmd.mac)) {
					LightCDevice lightCDevice = (LightCDevice) device;
					if (lightCDevice.id.equals(serverCmd.mac)) {
						lightCDevice.online = true;
						// Two bytes: datas[0] sets power and datas[1] is copied as the light
						// level.
						if (serverCmd.datas != null && serverCmd.datas.length == 2) {
							lightCDevice.setPower(serverCmd.datas[0] != 0);
							lightCDevice.light = serverCmd.datas[1];
						}
						GlobalData.infos.remove(j);
						GlobalData.infos.add(j, lightCDevice);
						break;
					}
				}
			}
		} else if (serverCmd.mac.startsWith("0D")) {
			for (int j = 0; j < GlobalData.infos.size(); j++) {
				Device device = GlobalData.infos.get(j);
				if (device.id.equals(serverCmd.mac)) {
					LightCWDevice lightCWDevice = (LightCWDevice) device;
					lightCWDevice.online = true;
					// Five bytes: power, brightness, colour temperature and mode come from
					// datas[0..3]; datas[4] is not read.
					if (serverCmd.datas != null && serverCmd.datas.length == 5) {
						lightCWDevice.setPower(serverCmd.datas[0] != 0);
						lightCWDevice.brightness = serverCmd.datas[1];
						lightCWDevice.colortemp = serverCmd.datas[2];
						lightCWDevice.mode = serverCmd.datas[3];
					}
					GlobalData.infos.remove(j);
					GlobalData.infos.add(j, lightCWDevice);
					break;
				}
			}
		} else if (serverCmd.mac.startsWith("06")
				|| serverCmd.mac.startsWith("0B")
				|| serverCmd.mac.startsWith("0C")
				|| serverCmd.mac.startsWith("0F")) {

			for (int j = 0; j < GlobalData.infos.size(); j++) {
				Device device = GlobalData.infos.get(j);
				if (device.id.equals(serverCmd.mac)) {
					LightRGBDevice lightRGBDevice = (LightRGBDevice) device;
					lightRGBDevice.online = true;
					if (serverCmd.datas != null && serverCmd.datas.length == 11) {
						// datas[1] is masked because (byte) 0x80 is -128 as a signed byte; masking
						// gives 128, which equals 0x80. 0x80 switches on the power entries with
						// way 0 and loads brightness1 and colortemp from datas[2..3]. 0x40
						// switches on the way 1 entries and loads brightness2, r, g, b, mode and
						// freq from datas[4..9]. Any other value turns both entries off. Entries
						// for the other way keep their previous on value.
						if ((serverCmd.datas[1] & 0xFF) == 0x80) {
							if (lightRGBDevice.power != null
									&& lightRGBDevice.power.size() >= 2) {
								if (lightRGBDevice.power.get(0).way == 0) {
									lightRGBDevice.power.get(0).on = true;
								}
								if (lightRGBDevice.power.get(1).way == 0) {
									lightRGBDevice.power.get(1).on = true;
								}
							}
							lightRGBDevice.brightness1 = serverCmd.datas[2];
							lightRGBDevice.colortemp = serverCmd.datas[3];
						} else if ((serverCmd.datas[1] & 0xFF) == 0x40) {
							if (lightRGBDevice.power != null
									&& lightRGBDevice.power.size() >= 2) {
								if (lightRGBDevice.power.get(0).way == 1) {
									lightRGBDevice.power.get(0).on = true;
								}
								if (lightRGBDevice.power.get(1).way == 1) {
									lightRGBDevice.power.get(1).on = true;
								}
							}
							lightRGBDevice.brightness2 = serverCmd.datas[4];
							lightRGBDevice.r = serverCmd.datas[5];
							lightRGBDevice.g = serverCmd.datas[6];
							lightRGBDevice.b = serverCmd.datas[7];
							lightRGBDevice.mode = serverCmd.datas[8];
							lightRGBDevice.freq = serverCmd.datas[9];
						} else {
							if (lightRGBDevice.power != null
									&& lightRGBDevice.power.size() >= 2) {
								lightRGBDevice.power.get(0).on = false;
								lightRGBDevice.power.get(1).on = false;
							}
						}
					}
					GlobalData.infos.remove(j);
					GlobalData.infos.add(j, lightRGBDevice);
					break;
				}
			}
		} else if (serverCmd.mac.startsWith("0A")) {
			// Air frames are ignored while Air_ConfigActivity.is_pairing is true.
			if (!Air_ConfigActivity.is_pairing) {
				for (int j = 0; j < GlobalData.infos.size(); j++) {
					Device device = GlobalData.infos.get(j);
					if (device.id.equals(serverCmd.mac)) {
						AirTypeADevice airADevice = (AirTypeADevice) device;
						airADevice.online = true;
						if (serverCmd.datas != null && serverCmd.datas.length == 28) {
							airADevice.roomtemp = serverCmd.datas[0] & 0xff;
							// Group is little-endian: low byte datas[1], high byte datas[2]
							// unmasked, so datas[1]=0x34 and datas[2]=0x12 give 0x1234 = 4660.
							airADevice.group = (serverCmd.datas[1] & 0xff)
									+ (serverCmd.datas[2] << 8);
							// Power on and sysflag both come from datas[13]; any nonzero value
							// counts as on.
							airADevice.power.get(0).on = (serverCmd.datas[13] & 0xff) != 0;
							airADevice.mode = serverCmd.datas[3] & 0xff;
							airADevice.temp = serverCmd.datas[4] & 0xff;
							airADevice.speed = serverCmd.datas[5] & 0xff;
							airADevice.direct = serverCmd.datas[6] & 0xff;
							airADevice.adirect = serverCmd.datas[7] & 0xff;
							airADevice.mdirect = serverCmd.datas[8] & 0xff;
							airADevice.ckhour = serverCmd.datas[9] & 0xff;
							airADevice.timeon = serverCmd.datas[10] & 0xff;
							airADevice.timeoff = serverCmd.datas[11] & 0xff;
							airADevice.keyval = serverCmd.datas[12] & 0xff;
							airADevice.sysflag = serverCmd.datas[13] & 0xff;
							airADevice.tmstate7 = serverCmd.datas[14] & 0xff;
							airADevice.tmstate3 = serverCmd.datas[15] & 0xff;
							airADevice.ckminute = serverCmd.datas[16] & 0xff;
							// Four bytes, most significant first. For example, datas[17..20] =
							// 0x00, 0x01, 0x02, 0x03 gives 0x00010203 = 66051. Each byte is
							// masked to 0..255 before it is shifted and added.
							airADevice.ttpower = ((serverCmd.datas[17] & 0xff) << 24)
									+ ((serverCmd.datas[18] & 0xff) << 16)
									+ ((serverCmd.datas[19] & 0xff) << 8)
									+ (serverCmd.datas[20] & 0xff);
							// kw, voltage and coeff read two bytes high byte first, with only the
							// low byte masked, so each is a signed 16-bit value: 0x01, 0x2C gives
							// 300 while 0xFF, 0xFF gives -1.
							airADevice.kw = (serverCmd.datas[21] << 8)
									+ (serverCmd.datas[22] & 0xff);
							airADevice.voltage = (serverCmd.datas[23] << 8)
									+ (serverCmd.datas[24] & 0xff);
							airADevice.coeff = (serverCmd.datas[25] << 8)
									+ (serverCmd.datas[26] & 0xff);
							airADevice.current = serverCmd.datas[27] & 0xff;

						}
						GlobalData.infos.remove(j);
						GlobalData.infos.add(j, airADevice);
						break;
					}
				}
			}
		} else if (serverCmd.mac.startsWith("10")) {
			// datas is dereferenced here with no null check and must be exactly two bytes. Both
			// bytes 0x80 turn on way 0 only, both 0x40 turn on way 1 only, and anything else turns
			// both off.
			if (serverCmd.datas.length == 2) {
				for (int j = 0; j < GlobalData.infos.size(); j++) {
					Device device = GlobalData.infos.get(j);
					if (device.id.equals(serverCmd.mac)) {
						device.online = true;
						if (device.power != null && device.power.size() == 2) {
							if (serverCmd.datas[0] == (byte) 0x80
									&& serverCmd.datas[1] == (byte) 0x80) {
								device.getPowers().get(0).on = true;

								device.getPowers().get(1).on = false;
							} else if (serverCmd.datas[0] == 0x40
									&& serverCmd.datas[1] == 0x40) {
								device.getPowers().get(0 + 1).on = true;
								device.getPowers().get(0).on = false;
							} else {
								device.getPowers().get(0).on = false;
								device.getPowers().get(0 + 1).on = false;
							}
						} else {
							// A power list that is missing or not of size 2 is replaced by a new
							// two-entry list built from the same three cases.
							if (serverCmd.datas[0] == (byte) 0x80
									&& serverCmd.datas[1] == (byte) 0x80) {
								Power p1 = new Power(0, true);
								Power p2 = new Power(0 + 1, false);
								List<Power> powers = new ArrayList<Power>();
								powers.add(p1);
								powers.add(p2);
								device.power = powers;
							} else if (serverCmd.datas[0] == 0x40
									&& serverCmd.datas[1] == 0x40) {
								Power p1 = new Power(0, false);
								Power p2 = new Power(0 + 1, true);
								List<Power> powers = new ArrayList<Power>();
								powers.add(p1);
								powers.add(p2);
								device.power = powers;
							} else {
								Power p1 = new Power(0, false);
								Power p2 = new Power(0 + 1, false);
								List<Power> powers = new ArrayList<Power>();
								powers.add(p1);
								powers.add(p2);
								device.power = powers;
							}
						}
						GlobalData.infos.remove(j);
						GlobalData.infos.add(j, device);
						break;
					}

				}
			}

		} else if (serverCmd.mac.startsWith("15")
				|| serverCmd.mac.startsWith("16")) {
			// Eight bytes are required; power is on only when datas[7] equals (byte) 0x80.
			if (serverCmd.datas.length == 8) {
				for (int j = 0; j < GlobalData.infos.size(); j++) {
					Device device = GlobalData.infos.get(j);
					if (device.id.equals(serverCmd.mac)) {
						device.online = true;
						if (serverCmd.datas[7] == (byte) 0x80) {
							device.setPower(true);
						} else {
							device.setPower(false);
						}
						GlobalData.infos.remove(j);
						GlobalData.infos.add(j, device);
						break;
					}
				}
			}
		} else if (serverCmd.mac.startsWith("19")) {
			for (int j = 0; j < GlobalData.infos.size(); j++) {
				Device device = GlobalData.infos.get(j);
				if (device.id.equals(serverCmd.mac)) {
					GateLockDevice gateLockDevice = (GateLockDevice) device;
					gateLockDevice.online = true;
					// Lock data is kept as the hex string of the whole frame payload, not decoded
					// into fields.
					gateLockDevice.devdata = Util
							.bytesToHexString(serverCmd.datas);
					GlobalData.infos.remove(j);
					GlobalData.infos.add(j, gateLockDevice);
					break;
				}
			}
		}
	}

	/**
	 * Status change notifications use the same decoding as control results.
	 */
	public void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		lanReceiveControlResult(serverCmd);
	}
}
