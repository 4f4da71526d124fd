/*
 * Fragment base that judges whether a device is reachable on the current Wi-Fi network and keeps
 * LAN socket clients in GlobalData.tcps, keyed by device id. checkIsNet normalises the access
 * point's BSSID with getWIFIMac and compares it with the apmac of the device, or of its parent
 * when pid is set, then opens a connection on port 220 in a background thread if none is
 * registered. Socket callbacks feed back into the shared device list GlobalData.infos:
 * onSocketReceive routes by command code, and lanReceiveControlResult picks a decoding by the
 * prefix of the command's mac and rewrites the matching entry in place.
 */
package com.prirolia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;

import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.config.socket.LanSocketClientHandler;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment implements LanSocketClientHandler.OnSocketListener{
	/**
	 * Not assigned in this class; it must be set before checkIsNet, which calls getSystemService
	 * on it.
	 */
	Context context;
	private WifiManager mWifiManager;

	@SuppressLint("DefaultLocale")
	protected boolean checkIsNet(Device device){
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String mac = wifiInfo.getBSSID();
		boolean isNet = false;
		// A null or empty BSSID, as when no access point is connected, leaves the result false.
		if (mac != null && !mac.equals("")) {
			mac = getWIFIMac(mac);
			// A device with a parent id is judged by its parent's entry in GlobalData.infos, and
			// the socket is opened to the parent's address.
			if(device.pid != null && !"".equals(device.pid)){
				
				for (final Device dev : GlobalData.infos) {
					if (dev.id.equals(device.pid) && dev.netinfo != null && dev.netinfo.apmac != null) {
						// The stored apmac is upper-cased in place to match the upper-case form
						// getWIFIMac returns, so later comparisons see the normalised value.
						dev.netinfo.apmac = dev.netinfo.apmac.toUpperCase();
						if (dev.netinfo.apmac.equals(mac)) {
							LanSocketClient lanSocket = GlobalData.tcps.get(dev.id);
							// Only when no client is registered for the id does a thread create
							// one, put it in tcps and connect; isNet becomes true whether or not
							// that connection later succeeds.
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
							// Stops at the first parent entry that matches the access point.
							break;
						}
					}
				}
			} else {
				if (device.netinfo != null && device.netinfo.apmac != null) {
					device.netinfo.apmac = device.netinfo.apmac.toUpperCase();
					if (device.netinfo.apmac.equals(mac)) {
						LanSocketClient lanSocket = GlobalData.tcps.get(device.id);
						if (lanSocket == null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									LanSocketClient lSocket = new LanSocketClient();
									GlobalData.tcps.put(device.id, lSocket);
									lSocket.connect(device.netinfo.devip, 220);
								}
							}).start();
						}
						isNet = true;
					}
				}
			}
		}
		return isNet;
	}

	// 去掉冒号，每段补足两位后转为大写
	@SuppressLint("DefaultLocale")
	private String getWIFIMac(String mac) {
		// Example: a4:5e:60:1:b:ff becomes A45E60010BFF; note that any segment whose length is not
		// two, including an empty one, gets a single leading zero.
		String[] ms = mac.split(":");
		String newmac = "";
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].length() != 2) {
				ms[i] = "0" + ms[i];
			}
			newmac += ms[i];
		}
		return newmac.toUpperCase();
	}

	/**
	 * The pending payload and the client that lanReceive00CMD uses to send it; neither is assigned
	 * in this class.
	 */
	LanSocketClient lanSocketClient;
	byte[] noSendDatas;

	@Override
	public void onSocketConnected() {

	}

	@Override
	public void onSocketClosed() {
		// Removal goes through the iterator, because removing from the map directly while looping
		// over it would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, LanSocketClient>> iterator = GlobalData.tcps.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, LanSocketClient> entry = iterator.next();
			LanSocketClient lanSocketClient = entry.getValue();
			if (!lanSocketClient.isConnected()) {
				iterator.remove();
			}
		}
	}

	@Override
	public void onSocketReceive(LanServerCmd serverCmd) {
		// Codes other than 0, 10, 11 and 16 are ignored.
		switch (serverCmd.cmd) {
		case 0:
			lanReceive00CMD();
			break;
		case 10:
			lanReceiveControlResult(serverCmd);
			break;
		case 11:
			lanReceiveStatusChangeNotification(serverCmd);
			break;
		case 16:
			lanReceiveConfigResult(serverCmd);
			break;
		}
	}

	void lanReceive00CMD() {
		if (noSendDatas != null && lanSocketClient != null) {
			// The payload goes to GlobalData.device.id and is cleared afterwards, so it is sent at
			// most once.
			lanSocketClient.sendControlData(GlobalData.device.id, noSendDatas);
			noSendDatas = null;
		}
	}

	void lanReceiveConfigResult(LanServerCmd serverCmd) {

	}

	/**
	 * Each branch finds the entry in GlobalData.infos whose id equals the mac, marks it online,
	 * decodes datas for that prefix, then removes and reinserts it at the same index so the list
	 * order is kept, and returns. With no matching id nothing changes, and the casts assume the
	 * entry for a given prefix has the matching subclass type, otherwise ClassCastException is
	 * thrown.
	 */
	void lanReceiveControlResult(LanServerCmd serverCmd) {
		int i = 0;
		if(serverCmd.mac.startsWith("09")){
			for (i = 0; i < GlobalData.infos.size(); ++i) {
				Device status = GlobalData.infos.get(i);
				if (status.id.equals(serverCmd.mac)) {
					status.online = true;
					GlobalData.infos.remove(i);
					GlobalData.infos.add(i, status);
					return ;
				}
			}	
		}else if(serverCmd.mac.startsWith("01") || serverCmd.mac.startsWith("02") || serverCmd.mac.startsWith("03")){
			for (i = 0; i < GlobalData.infos.size(); ++i) {
				Device status = GlobalData.infos.get(i);
				if (status.id.equals(serverCmd.mac)) {
					status.online = true;
					if (status.id.equals(serverCmd.mac)) {
						status.online = true;
						// Power comes from the second of two bytes: datas {0x00, 0x01} gives on,
						// {0x01, 0x00} gives off.
						if (serverCmd.datas != null && serverCmd.datas.length == 2) {
							status.setPower(serverCmd.datas[1] != 0x00);
						}
						GlobalData.infos.remove(i);
						GlobalData.infos.add(i, status);
						return ;
					}
				}
			}	
		}else if (serverCmd.mac.startsWith("04")) {
			for (i = 0; i < GlobalData.infos.size(); ++i) {
				Device status = GlobalData.infos.get(i);
				if (status.id.equals(serverCmd.mac)) {
					LightCDevice lightCDevice = (LightCDevice)status;
					if (lightCDevice.id.equals(serverCmd.mac)) {
						lightCDevice.online = true;
						if (serverCmd.datas != null && serverCmd.datas.length == 2) {
							// Here the first byte is power and the second is the light level.
							lightCDevice.setPower(serverCmd.datas[0] != 0x00);
							lightCDevice.light = serverCmd.datas[1];
						}
						GlobalData.infos.remove(i);
						GlobalData.infos.add(i, lightCDevice);
						return ;
					}
				}
			}
		}else if (serverCmd.mac.startsWith("0D")) {
			for (i = 0; i < GlobalData.infos.size(); ++i) {
				Device status = GlobalData.infos.get(i);
				if (status.id.equals(serverCmd.mac)) {
					LightCWDevice lightCWDevice = (LightCWDevice)status;
					lightCWDevice.online = true;
					// Five bytes are required; datas[4] is not read.
					if (serverCmd.datas != null && serverCmd.datas.length == 5) {
						lightCWDevice.setPower(serverCmd.datas[0] != 0x00);
						lightCWDevice.brightness = serverCmd.datas[1];
						lightCWDevice.colortemp = serverCmd.datas[2];
						lightCWDevice.mode = serverCmd.datas[3];
					}
					GlobalData.infos.remove(i);
					GlobalData.infos.add(i, lightCWDevice);
					return ;
				}
			}
		}else if (serverCmd.mac.startsWith("06") || serverCmd.mac.startsWith("0B") || serverCmd.mac.startsWith("0C") || serverCmd.mac.startsWith("0F")) {
			for (i = 0; i < GlobalData.infos.size(); ++i) {
				Device status = GlobalData.infos.get(i);
				if (status.id.equals(serverCmd.mac)) {
					LightRGBDevice lightRGBDevice = (LightRGBDevice)status;
					lightRGBDevice.online = true;
					if (serverCmd.datas != null && serverCmd.datas.length == 11) {
						// Java bytes are signed, so 0x80 arrives as -128 and must be masked with
						// 0xff before comparing with 0x80. Byte 1 selects the channel: 0x80 turns
						// on power entries with way 0 and reads bytes 2 and 3, 0x40 turns on way 1
						// entries and reads bytes 4 to 9, any other value turns both entries off.
						if ((serverCmd.datas[1] & 0xff) == 0x80) {
							if (lightRGBDevice.power != null && lightRGBDevice.power.size() >= 2) {
								if (lightRGBDevice.power.get(0).way == 0) {
									lightRGBDevice.power.get(0).on = true;
								}
								if (lightRGBDevice.power.get(1).way == 0) {
									lightRGBDevice.power.get(1).on = true;
								}
							}
							lightRGBDevice.brightness1 = serverCmd.datas[2];
							lightRGBDevice.colortemp = serverCmd.datas[3];
						}else if ((serverCmd.datas[1] & 0xff) == 0x40) {
							if (lightRGBDevice.power != null && lightRGBDevice.power.size() >= 2) {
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
						}else {
							// This branch checks power for null, like the two above.
							if (lightRGBDevice.power != null && lightRGBDevice.power.size() >= 2) {
								lightRGBDevice.power.get(0).on = false;
								lightRGBDevice.power.get(1).on = false;
							}
						}
					}
					GlobalData.infos.remove(i);
					GlobalData.infos.add(i, lightRGBDevice);
					return ;
				}
			}
		}else if (serverCmd.mac.startsWith("0A")) {
			// Only the online flag is updated for this prefix; the data bytes are not read.
			for (i = 0; i < GlobalData.infos.size(); ++i) {
				Device status = GlobalData.infos.get(i);
				if (status.id.equals(serverCmd.mac)) {
					AirTypeADevice airADevice = (AirTypeADevice)status;
					airADevice.online = true;
					GlobalData.infos.remove(i);
					GlobalData.infos.add(i, airADevice);
					return ;
				}
			}
		}else if (serverCmd.mac.startsWith("10")) {
			// Exactly two bytes are required. Both 0x80 gives channel 0 on and channel 1 off, both
			// 0x40 gives the reverse, and anything else gives both off.
			if(serverCmd.datas.length == 2){
				for (i = 0; i < GlobalData.infos.size(); ++i) {
					Device status = GlobalData.infos.get(i);
					if (status.id.equals(serverCmd.mac)) {
						status.online = true;
						if (status.power != null && status.power.size() == 2) {
							//两个通道同时开启和关闭 只记第一项的开关状态
							if ((serverCmd.datas[0] & 0xff) == 0x80 && (serverCmd.datas[1] & 0xff) == 0x80) {
								status.getPowers().get(0).on = true;
								status.getPowers().get(1).on = false;
							}else if (serverCmd.datas[0] == 0x40 && serverCmd.datas[1] == 0x40) {
								status.getPowers().get(1).on = true;
								status.getPowers().get(0).on = false;
							}else {
								status.getPowers().get(0).on = false;
								status.getPowers().get(1).on = false;
							}
						}else {
							// 没有开关列表时按收到的数据新建
							if ((serverCmd.datas[0] & 0xff) == 0x80 && (serverCmd.datas[1] & 0xff) == 0x80) {
								Power p0 = new Power(0, true);
								Power p1 = new Power(1, false);
								
								List<Power> plist = new ArrayList<Power>();
								plist.add(p0);
								plist.add(p1);
								
								// The new two-entry list replaces whatever power list was there,
								// including null.
								status.power = plist;
							}else if (serverCmd.datas[0] == 0x40 && serverCmd.datas[1] == 0x40) {
								Power p0 = new Power(0, false);
								Power p1 = new Power(1, true);
								
								List<Power> plist = new ArrayList<Power>();
								plist.add(p0);
								plist.add(p1);
								
								status.power = plist;
							}else {
								Power p0 = new Power(0, false);
								Power p1 = new Power(1, false);
								
								List<Power> plist = new ArrayList<Power>();
								plist.add(p0);
								plist.add(p1);
								
								status.power = plist;
							}
						}
						GlobalData.infos.remove(i);
						GlobalData.infos.add(i, status);
						return ;
					}
				}
			}
		}else if (serverCmd.mac.startsWith("14")) {
			
		}else if (serverCmd.mac.startsWith("15") ||  serverCmd.mac.startsWith("16")) {
			if (serverCmd.datas.length == 8) {
				for (i = 0; i < GlobalData.infos.size(); ++i) {
					Device status = GlobalData.infos.get(i);
					if (status.id.equals(serverCmd.mac)) {
						status.online = true;
						// Eight bytes are required and only byte 7 is read: (byte)0x80 masks to
						// 128 and means on, any other value means off.
						if ((serverCmd.datas[7] & 0xff) == 0x80) {
							status.setPower(true);
						}else {
							status.setPower(false);
						}
						GlobalData.infos.remove(i);
						GlobalData.infos.add(i, status);
						return ;
					}
				}
			}
			
		}else if (serverCmd.mac.startsWith("17")) {
			
		}else if (serverCmd.mac.startsWith("19")) {
			
		}
		
	}
	
	/**
	 * Status change notifications (code 11) are decoded exactly like control results (code 10).
	 */
	void lanReceiveStatusChangeNotification(LanServerCmd serverCmd) {
		lanReceiveControlResult(serverCmd);
	}
}
