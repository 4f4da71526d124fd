/*
 * Stand-in for the gateway on the local network (a device, so a plain stand-in). It announces
 * itself over UDP to 127.0.0.1 the way com.prirolia.netinfo.UdpServer reads it, and answers
 * com.prirolia.config.socket.LanSocketClient over TCP with com.prirolia.server.protocol frames
 * built from its own device state (SN -> status bytes).
 *
 * Run: standin.gateway.GatewayServer [--port=220] [--mac=A1B2C3D4E5F6] [--ip=127.0.0.1]
 *      [--apmac=0A0B0C0D0E0F] [--smartconfig=50007] [SN=statusHex ...]
 * e.g. GatewayServer --port=2200 01A1B2C3D4E5F7=8000 0DA1B2C3D4E5F8=0064320100
 * It listens on ip:port, announces itself every 2 s to 127.0.0.1:50006 (UdpServer's fixed port)
 * and runs until killed.
 * With --smartconfig it also plays an unconfigured device for the app's SmartConfig (see
 * listenForConfig); the config frame then arrives over TCP and is answered as configured.
 */
package standin.gateway;

import com.prirolia.protocol.SocketClientHandler;
import com.prirolia.protocol.object.device.DeviceTypeConst;
import com.prirolia.server.protocol.PacketCodec;
import com.prirolia.server.protocol.base.BaseFrame;
import com.prirolia.server.protocol.base.CheckedPacket;
import com.prirolia.server.protocol.connect.IpPortConfig;
import com.prirolia.server.protocol.connect.SnQuery;
import com.prirolia.server.protocol.connect.SnStatusQuery;
import com.prirolia.server.protocol.data.ResultCodes;
import com.prirolia.server.protocol.packets.DeviceRegisterPacket;
import com.prirolia.server.protocol.packets.ResultReply;
import com.prirolia.server.protocol.packets.SnReport;
import com.prirolia.server.protocol.packets.SnStatusReply;
import com.prirolia.server.protocol.packets.SnStatusReplyExtended;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GatewayServer {

	/** UdpServer listens on this fixed port. */
	public static final int UDP_PORT = 50006;

	/**
	 * Hardware version (GlobalData.HARD_VERSION): bytes 3 and 2 go into the announcement, and all
	 * four are the key of the frame checksums.
	 */
	static final byte[] HARD_VERSION = { 0x00, 0x02, 0x52, 0x53 };

	/** Where a type 10 air conditioner's meter readings start in its status. */
	static final int AIR_METER = 17;

	private final byte[] mac;
	private final byte[] apMac;
	private final byte[] ip;
	/** Status bytes of each paired device, by SN in upper-case hex. Guarded by this. */
	private final Map<String, byte[]> devices = new LinkedHashMap<String, byte[]>();
	private final List<OutputStream> clients = new CopyOnWriteArrayList<OutputStream>();
	private volatile ServerSocket server;
	private volatile byte[] serverAddress;
	private int serial;
	private int announced;

	/** macHex and apMacHex are 12 hex digits; ip is where it listens and what it announces. */
	public GatewayServer(String macHex, String apMacHex, String ip) throws IOException {
		this.mac = bytes(macHex);
		this.apMac = bytes(apMacHex);
		this.ip = InetAddress.getByName(ip).getAddress();
	}

	public synchronized void putDevice(String sn, byte[] status) {
		devices.put(sn.toUpperCase(), status);
	}

	public synchronized byte[] getStatus(String sn) {
		return devices.get(sn.toUpperCase());
	}

	/** Server address (4 IP bytes, 2 port bytes) last set by a config frame, or null. */
	public byte[] getServerAddress() {
		return serverAddress;
	}

	/** Listens on the gateway's ip and this port (0 for a free one). */
	public void start(int port) throws IOException {
		final ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByAddress(ip), port));
		server = s;
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = s.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "gateway-conn");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException closed) {
					// stop()
				}
			}
		}, "gateway-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		ServerSocket s = server;
		if (s != null) {
			s.close();
		}
	}

	/**
	 * The 32-byte UDP announcement: EE EE sync, version 00, length 0x20, 2-byte count, 4 zero
	 * bytes, command 01, MAC (11-16), 0x12, IPv4 (18-21), router MAC (22-27), hardware version
	 * bytes 3 and 2 (28-29), TCP port (30-31, not read by the app, which uses 220).
	 */
	public synchronized byte[] announcement() {
		byte[] a = new byte[32];
		a[0] = a[1] = (byte) 0xEE;
		a[3] = 0x20;
		announced++;
		a[4] = (byte) (announced >> 8);
		a[5] = (byte) announced;
		a[10] = DeviceRegisterPacket.TYPE;
		System.arraycopy(mac, 0, a, 11, 6);
		a[17] = 0x12;
		System.arraycopy(ip, 0, a, 18, 4);
		System.arraycopy(apMac, 0, a, 22, 6);
		a[28] = HARD_VERSION[3];
		a[29] = HARD_VERSION[2];
		int port = server == null ? 0 : server.getLocalPort();
		a[30] = (byte) (port >> 8);
		a[31] = (byte) port;
		return a;
	}

	/** Sends one announcement to 127.0.0.1:udpPort. */
	public void announce(int udpPort) throws IOException {
		byte[] a = announcement();
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.send(new DatagramPacket(a, a.length, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), udpPort));
		} finally {
			socket.close();
		}
	}

	/** Wi-Fi name and password last received from the app's SmartConfig, or null. */
	public volatile String[] wifi;

	/**
	 * Plays the unconfigured device for com.prirolia.config.oneshotconfig.SmartConfig: listens on
	 * UDP port (all addresses) for "SSID\npassword", keeps them and answers the sender with
	 * "00MAC,ip" (its id and the address where it takes the app's TCP connection).
	 */
	public DatagramSocket listenForConfig(int port) throws IOException {
		final DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(port));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[256];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						s.receive(p);
						String[] got = new String(buf, 0, p.getLength(), "UTF-8").split("\n", 2);
						if (got.length != 2) {
							continue;
						}
						wifi = got;
						byte[] answer = ("00" + SocketClientHandler.bytesToHexString(mac) + ","
								+ InetAddress.getByAddress(ip).getHostAddress()).getBytes("UTF-8");
						s.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
					}
				} catch (IOException closed) {
					// the caller closed the socket
				}
			}
		}, "gateway-smartconfig");
		t.setDaemon(true);
		t.start();
		return s;
	}

	private void serve(Socket socket) {
		OutputStream out = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = socket.getOutputStream();
			clients.add(out);
			// Greets every client with its registration: MAC, IP and router MAC.
			write(out, new DeviceRegisterPacket(mac, (byte) 0x12, ip, apMac), nextSerial());
			byte[] frame;
			while ((frame = readFrame(in)) != null) {
				answer(frame, out);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(out);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Next frame (FF FF, version, total length, ...), or null at the end of the stream. */
	private static byte[] readFrame(DataInputStream in) throws IOException {
		int prev = -1;
		while (true) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			if (prev == 0xFF && b == 0xFF) {
				int ver = in.readUnsignedByte();
				int len = in.readUnsignedByte();
				if (len < 11) {
					prev = -1;
					continue;
				}
				byte[] frame = new byte[len];
				frame[0] = frame[1] = (byte) 0xFF;
				frame[2] = (byte) ver;
				frame[3] = (byte) len;
				in.readFully(frame, 4, len - 4);
				return frame;
			}
			prev = b;
		}
	}

	private void answer(byte[] frame, OutputStream out) throws IOException {
		byte[] serNo = { frame[4], frame[5] };
		if (!PacketCodec.verify(frame, serNo, HARD_VERSION)) {
			return; // a frame with a wrong checksum is ignored
		}
		CheckedPacket packet;
		try {
			packet = PacketCodec.getInstance().checkHeader(frame);
		} catch (Exception e) {
			return; // not a command this gateway knows
		}
		if (packet instanceof SnStatusQuery) {
			// Control (status bytes given) or status query (none): the reply holds the state.
			SnStatusQuery q = (SnStatusQuery) packet;
			byte[] now;
			synchronized (this) {
				byte[] old = devices.get(SocketClientHandler.bytesToHexString(q.sn));
				if (old == null) {
					write(out, new SnStatusReply(q.sn, (byte) 0, new byte[0]), serNo);
					return;
				}
				now = overlay(q.sn, old, q.status);
				devices.put(SocketClientHandler.bytesToHexString(q.sn), now);
			}
			write(out, new SnStatusReply(q.sn, (byte) 1, now), serNo);
			if (q.status.length > 0) {
				for (OutputStream other : clients) {
					if (other != out) {
						try {
							write(other, new SnStatusReplyExtended(q.sn, (byte) 1, now), nextSerial());
						} catch (IOException gone) {
							// that client's own thread cleans up
						}
					}
				}
			}
		} else if (packet instanceof SnQuery) {
			// Pairing: the device joins the gateway (with no status yet) or is already there.
			SnQuery r = (SnQuery) packet;
			byte[] status;
			synchronized (this) {
				status = devices.get(SocketClientHandler.bytesToHexString(r.sn));
				if (status == null) {
					status = new byte[0];
					devices.put(SocketClientHandler.bytesToHexString(r.sn), status);
				}
			}
			write(out, new SnReport(r.sn, ResultCodes.SUCCESS, status), serNo);
		} else if (packet instanceof IpPortConfig) {
			IpPortConfig c = (IpPortConfig) packet;
			byte[] address = Arrays.copyOf(c.ip, 6);
			System.arraycopy(c.port2, 0, address, 4, 2);
			serverAddress = address;
			write(out, new ResultReply(ResultCodes.SUCCESS), serNo);
		}
	}

	/**
	 * The control bytes replace the status from its start; status bytes past them stay (a
	 * control frame may carry fewer bytes than the device reports). A type 10 air conditioner's
	 * meter readings (bytes 17-27 of its 28) are measured, so its control frame never sets them.
	 */
	private static byte[] overlay(byte[] sn, byte[] old, byte[] control) {
		byte[] now = Arrays.copyOf(control, Math.max(old.length, control.length));
		int set = sn[0] == DeviceTypeConst.TYPE_AIRCONDITION_A && old.length == 28 ? Math.min(control.length, AIR_METER) : control.length;
		if (old.length > set) {
			System.arraycopy(old, set, now, set, old.length - set);
		}
		return now;
	}

	private static void write(OutputStream out, BaseFrame frame, byte[] serNo) throws IOException {
		byte[] data;
		try {
			data = PacketCodec.getInstance().encode(frame, serNo, HARD_VERSION);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		synchronized (out) {
			out.write(data);
			out.flush();
		}
	}

	private synchronized byte[] nextSerial() {
		serial = (serial + 1) & 0xffff;
		return new byte[] { (byte) (serial >> 8), (byte) serial };
	}


	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static void main(String[] args) throws Exception {
		int port = 220, smartConfigPort = 0;
		String mac = "A1B2C3D4E5F6", ip = "127.0.0.1", apMac = "0A0B0C0D0E0F";
		Map<String, byte[]> seed = new LinkedHashMap<String, byte[]>();
		for (String arg : args) {
			if (arg.startsWith("--port=")) {
				port = Integer.parseInt(arg.substring(7));
			} else if (arg.startsWith("--mac=")) {
				mac = arg.substring(6);
			} else if (arg.startsWith("--ip=")) {
				ip = arg.substring(5);
			} else if (arg.startsWith("--smartconfig=")) {
				smartConfigPort = Integer.parseInt(arg.substring(14));
			} else if (arg.startsWith("--apmac=")) {
				apMac = arg.substring(8);
			} else if (arg.contains("=")) {
				seed.put(arg.substring(0, arg.indexOf('=')), bytes(arg.substring(arg.indexOf('=') + 1)));
			} else {
				throw new IllegalArgumentException("unknown argument " + arg);
			}
		}
		GatewayServer gateway = new GatewayServer(mac, apMac, ip);
		for (Map.Entry<String, byte[]> e : seed.entrySet()) {
			gateway.putDevice(e.getKey(), e.getValue());
		}
		gateway.start(port);
		if (smartConfigPort > 0) {
			gateway.listenForConfig(smartConfigPort);
		}
		System.out.println("Gateway 00" + mac.toUpperCase() + " on " + ip + ":" + gateway.getPort()
				+ ", announcing to 127.0.0.1:" + UDP_PORT);
		while (true) {
			gateway.announce(UDP_PORT);
			Thread.sleep(2000);
		}
	}
}
