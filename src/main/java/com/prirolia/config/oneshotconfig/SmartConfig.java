package com.prirolia.config.oneshotconfig;

import android.content.Context;
import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * One-shot Wi-Fi configuration: broadcasts the Wi-Fi name and password on the local network
 * (UDP port PORT, the datagram "SSID\npassword") until an unconfigured device answers with
 * "deviceId,ip", then posts 1000 to the handler (getMac and getIp give the answer); posts 1001 when
 * no device answered within TIMEOUT_MILLIS. The broadcast address is 255.255.255.255 unless the
 * system property smartconfig.host names another.
 */
public class SmartConfig {

	public static final int PORT = 50007;
	private static final int TIMEOUT_MILLIS = 45000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Handler handler;
	private volatile DatagramSocket socket;
	private volatile String mac, ip;

	public SmartConfig(Context context, Handler handler) {
		this.handler = handler;
	}

	public void startConfig(final String ssid, final String pwd) {
		// A running search sees its socket replaced and ends without posting 1001.
		stopConfig();
		// getMac and getIp return null until a new answer arrives.
		mac = null;
		ip = null;
		final DatagramSocket s;
		try {
			s = new DatagramSocket();
			s.setBroadcast(true);
			// The 500 ms receive timeout makes the loop resend about twice a second and recheck
			// both the stop and the deadline.
			s.setSoTimeout(500);
		} catch (Exception e) {
			handler.sendEmptyMessage(1001);
			return;
		}
		socket = s;
		new Thread(new Runnable() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
				byte[] data = (ssid + "\n" + pwd).getBytes(UTF8);
				byte[] buf = new byte[256];
				try {
					InetAddress to = InetAddress.getByName(System.getProperty("smartconfig.host", "255.255.255.255"));
					// The loop ends once stopConfig or a newer startConfig has replaced this
					// socket.
					while (socket == s && System.currentTimeMillis() < end) {
						s.send(new DatagramPacket(data, data.length, to, PORT));
						DatagramPacket answer = new DatagramPacket(buf, buf.length);
						try {
							s.receive(answer);
						} catch (SocketTimeoutException again) {
							continue;
						}
						String[] parts = new String(buf, 0, answer.getLength(), UTF8).trim().split(",");
						// An answer not of the form "deviceId,ip" is ignored, and broadcasting
						// goes on.
						if (parts.length == 2) {
							mac = parts[0];
							ip = parts[1];
							handler.sendEmptyMessage(1000);
							return;
						}
					}
				} catch (Exception stopped) {
					// stopConfig closed the socket, or the network is unreachable
				}
				// A deliberate stop posts nothing. Only a search that ran out of time, or failed
				// on its own, posts 1001.
				if (socket == s) {
					handler.sendEmptyMessage(1001);
				}
			}
		}, "smartconfig").start();
	}

	public void stopConfig() {
		DatagramSocket s = socket;
		socket = null;
		if (s != null) {
			s.close();
		}
	}

	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}
}
