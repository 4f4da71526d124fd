/*
 * Listens for UDP broadcasts on port 50006 and uses each matching packet to record a known
 * device's IP address and access-point MAC in the shared device list, marking it online. One
 * lazily created instance owns a single socket and a single receive thread. startUdp binds the
 * socket and starts the thread; stopUpd sets the stop flag, closes the socket and interrupts the
 * thread. When a device's address or online state changes, a BROAST_SUCCESS message goes to the
 * handler given to setHandler.
 */
package com.prirolia.netinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.prirolia.global.GlobalData;
import com.prirolia.network.MessageElementSet;
import com.prirolia.protocol.object.NetInfo;
import com.prirolia.protocol.object.device.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpServer {

	private static final int PORT = 50006;
	public static UdpServer instance;
	private Handler handler;
	private ReceiveThread receiveThread;
	private WifiManager wifiManager;
	private DatagramSocket datagramSocket;
	private boolean isStop;
	private String mac;
	private String ipAddress;
	private String apmac;

	/**
	 * Synchronized so concurrent first calls create a single instance; later calls ignore the
	 * WifiManager they pass.
	 */
	public synchronized static UdpServer getInstance(WifiManager wifiManager) {
		if (instance == null) {
			instance = new UdpServer(wifiManager);
		}
		return instance;
	}

	private UdpServer(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void setHandler(Handler handler, Context mContext) {
		// Messages go to this handler only until stopUpd clears it.
		this.handler = handler;
	}

	@SuppressWarnings("static-access")
	private void createSocket() {
		try {
			// Created only when absent, so repeated startUdp calls reuse one socket bound to PORT
			// on all local addresses with broadcast enabled.
			if (datagramSocket == null) {
				datagramSocket = new DatagramSocket(null);
				datagramSocket.bind(new InetSocketAddress(PORT));
				datagramSocket.setBroadcast(true);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void stopUpd() {
		handler = null;
		// Closing the socket makes a blocked receive throw, which ends the receive loop even while
		// it waits.
		isStop = true;
		if (datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
		if (receiveThread != null) {
			receiveThread.interrupt();
			receiveThread = null;
		}
	}

	public void startUdp() {
		isStop = false;
		createSocket();
		// Only one thread is started, and it keeps the socket that exists at that moment.
		if (receiveThread == null) {
			receiveThread = new ReceiveThread();
			receiveThread.setDatagramSokcet(datagramSocket);
			receiveThread.start();
		}

	}

	@SuppressLint("DefaultLocale")
	class ReceiveThread extends Thread {

		private WifiManager.MulticastLock lock;
		private DatagramSocket datagramSocket;

		public ReceiveThread() {
			// The multicast lock lets the Wi-Fi interface pass broadcast and multicast packets up
			// while it is held.
			lock = wifiManager.createMulticastLock("UDPwifi");
		}

		public void setDatagramSokcet(DatagramSocket datagramSocket) {
			this.datagramSocket = datagramSocket;
		}

		@Override
		public void run() {
			// The buffer holds 50 bytes, so longer datagrams are cut off, and only packets shorter
			// than 50 bytes are parsed.
			byte[] recvBuf = new byte[50];
			DatagramPacket recvPacket = new DatagramPacket(recvBuf,
					recvBuf.length);
			try {
				while (true) {
					if (interrupted()) {
						break;
					}
					if (isStop) {
						lock.release();
						return;
					}
					if (datagramSocket != null && recvPacket != null) {

						lock.acquire();
						try {
							datagramSocket.receive(recvPacket);
						} finally {
							lock.release();
						}
						int len = recvPacket.getLength();
						byte[] bytes = recvPacket.getData();

						if (len < 50) {
							boolean hasCorrectData = false;
							int i = 0;
							// Scans for the four-byte marker; if it is absent, i ends at 46, past
							// every allowed start.
							for (i = 0; i < bytes.length - 4; i++) {
								if ((bytes[i] & 0xff) == 238
										&& (bytes[i + 1] & 0xff) == 238
										&& (bytes[i + 2] & 0xff) == 0
										&& (bytes[i + 3] & 0xff) == 32) {
									hasCorrectData = true;
									break;
								}
							}
							// The marker must start within the first len-32 bytes so every field
							// read up to i+29 lies inside the data; a 40-byte packet allows i up
							// to 8.
							if (i > len - 32) {
								continue;
							}
							if (hasCorrectData) {
								String strMsg = "";
								// Bytes i+11 to i+16 become the device MAC as 12 uppercase hex
								// digits, i+18 to i+21 the dotted IP, and i+22 to i+27 the
								// access-point MAC.
								for (int j = i + 11; j < i + 17; j++) {
									strMsg = strMsg + String.format("%02x", bytes[j]);
								}
								mac = strMsg.toUpperCase();
								String strAddress = "";
								strAddress = (bytes[i + 18] & 0xff) + "."
										+ (bytes[i + 19] & 0xff) + "."
										+ (bytes[i + 20] & 0xff) + "."
										+ (bytes[i + 21] & 0xff);
								ipAddress = strAddress;
								strMsg = "";
								for (int j = i + 22; j < i + 28; j++) {
									strMsg = strMsg + String.format("%02x", bytes[j]);
								}
								apmac = strMsg.toUpperCase();
								// Bytes i+28 and i+29 must equal HARD_VERSION[3] and
								// HARD_VERSION[2] in that order, otherwise the packet is ignored.
								if ((bytes[i + 28] & 0xff) != (GlobalData.HARD_VERSION[3] & 0xff)
										|| (bytes[i + 29] & 0xff) != (GlobalData.HARD_VERSION[2] & 0xff)) {
									continue;
								}
								boolean hasChange = false;
								for (int j = 0; j < GlobalData.getInfos()
										.size(); j++) {
									Device device = GlobalData.getInfos().get(j);
									// Device ids are stored as "00" followed by the MAC.
									if (device.id.equals("00" + mac)) {
										if (device.netinfo != null) {
											// The access-point MAC is updated only when the IP
											// differs; an unchanged IP leaves it and sends no
											// message for that field.
											if (!device.netinfo.devip
													.equals(ipAddress)) {
												device.netinfo.devip = ipAddress;
												device.netinfo.apmac = apmac;
												hasChange = true;
											}
										} else {
											hasChange = true;
											device.netinfo = new NetInfo(
													device.id, apmac,
													ipAddress, false);
										}
										if (!device.online) {
											device.online = true;
											hasChange = true;

										}
										// Removing and re-adding at index j replaces the entry in
										// place, keeping the list order.
										GlobalData.removeInfos(j);
										GlobalData.addInfoAtIndex(j, device);
										if (handler != null && hasChange) {
											Message msg = new Message();
											msg.arg1 = MessageElementSet.BROAST_SUCCESS;
											handler.sendMessage(msg);
											System.out.println("50003broast");

										}
										break;
									}
								}
							}

						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	@SuppressLint("DefaultLocale")
	public String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString().toUpperCase();
	};
}
