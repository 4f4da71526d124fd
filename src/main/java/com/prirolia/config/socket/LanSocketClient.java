package com.prirolia.config.socket;

import com.prirolia.global.GlobalData;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.PacketCodec;
import com.prirolia.server.protocol.base.BaseFrame;
import com.prirolia.server.protocol.connect.IpPortConfig;
import com.prirolia.server.protocol.connect.SnQuery;
import com.prirolia.server.protocol.connect.SnStatusQuery;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * TCP client to a gateway on the local network (port 220 in the app), one per gateway in
 * GlobalData.tcps. Frames are those of com.prirolia.server.protocol, encoded with a running
 * serial number and the key GlobalData.HARD_VERSION; replies reach the listener as LanServerCmd
 * (see LanSocketClientHandler).
 * <p>
 * Unlike SocketClient, connect returns once the connection is open or has failed (some screens
 * call it on the UI thread); the connection then lives on its own event loop until it closes.
 */
public class LanSocketClient {

	private static final int CONNECT_TIMEOUT_MILLIS = 5000;

	private volatile EventLoopGroup group;
	private volatile LanSocketClientHandler handler;
	private volatile LanSocketClientHandler.OnSocketListener listener;
	/**
	 * Changed only inside nextSerialNo, under its lock.
	 */
	private int serialNo;

	public void setOnSocketListener(LanSocketClientHandler.OnSocketListener lis) {
		this.listener = lis;
		// The current handler gets the new listener too. Later handlers receive it in connect.
		LanSocketClientHandler h = handler;
		if (h != null) {
			h.setOnSocketListener(lis);
		}
	}

	/**
	 * Opens a new connection (a new handler and event loop each time, as SocketClient does). A
	 * failed attempt is reported to the listener as a close.
	 */
	public void connect(String ip, int port) {
		final LanSocketClientHandler h = new LanSocketClientHandler();
		h.setOnSocketListener(listener);
		final EventLoopGroup g = new NioEventLoopGroup(1);
		// The fields point at the new handler and loop before the old loop shuts down. From here
		// on, isConnected and send see only the new connection.
		EventLoopGroup old = group;
		handler = h;
		group = g;
		if (old != null) {
			old.shutdownGracefully();
		}
		boolean ok = false;
		try {
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.group(g);
			bootstrap.channel(NioSocketChannel.class);
			bootstrap.option(ChannelOption.TCP_NODELAY, true);
			bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
			bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS);
			bootstrap.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel ch) throws Exception {
					ch.pipeline().addLast(h);
				}
			});
			// Blocks the calling thread until the connection opens or fails, for at most
			// CONNECT_TIMEOUT_MILLIS (5 s).
			ChannelFuture f = bootstrap.connect(new InetSocketAddress(ip, port)).awaitUninterruptibly();
			if (f.isSuccess()) {
				ok = true;
				// The event loop is released when the connection ends.
				f.channel().closeFuture().addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture future) throws Exception {
						g.shutdownGracefully();
					}
				});
			}
		} catch (Throwable e) {
			if (LogUtil.debug(3)) LogUtil.log("LAN connect to " + ip + ":" + port + " failed: " + e, 3);
		}
		// On failure the new, unconnected handler stays in place, so isConnected is false and send
		// drops frames.
		if (!ok) {
			g.shutdownGracefully();
			LanSocketClientHandler.OnSocketListener l = listener;
			if (l != null) {
				l.onSocketClosed();
			}
		}
	}

	public boolean isConnected() {
		LanSocketClientHandler h = handler;
		return h != null && h.isConnected();
	}

	public void close() {
		LanSocketClientHandler h = handler;
		if (h != null) {
			h.close();
		}
		EventLoopGroup g = group;
		if (g != null) {
			g.shutdownGracefully();
		}
	}

	/**
	 * Control frame for the device with this id (hex of its 7-byte SN): data is a length byte and
	 * that many status bytes, sent as an SnStatusQuery. A length of 0 only asks for the status.
	 * The gateway answers with an SnStatusReply (cmd 0x0A).
	 */
	public void sendControlData(String id, byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		// The length byte is capped at the bytes actually present: {5, a, b} sends a and b only.
		// {0} sends no bytes, which is a bare status query.
		int len = Math.min(data[0] & 0xff, data.length - 1);
		send(new SnStatusQuery(toSn(id), Arrays.copyOfRange(data, 1, 1 + len)));
	}

	/**
	 * Pairing request for the device with this id, sent as an SnQuery (the SN alone); the gateway
	 * answers with an SnReport (cmd 0x06). The frame has no field for data: the screens only ever
	 * pass 0x80 (start pairing).
	 */
	public void sendMatchData(String id, byte[] data) {
		// data is not used.
		send(new SnQuery(toSn(id)));
	}

	/**
	 * Tells the gateway the address of the server (IPv4 host or a name that resolves to one), as
	 * an IpPortConfig; the gateway answers with a ResultReply (cmd 0x10).
	 */
	public void sendConfigData(String host, int port) {
		try {
			InetAddress address = InetAddress.getByName(host);
			if (address instanceof Inet4Address) {
				// Port big-endian: 8080 gives 0x1F 0x90. A host that resolves only to IPv6 is
				// logged and not sent.
				send(new IpPortConfig(address.getAddress(), new byte[] { (byte) (port >> 8), (byte) port }));
				return;
			}
		} catch (Exception e) {
			// reported below
		}
		if (LogUtil.debug(3)) LogUtil.log("No IPv4 address for " + host + ", config not sent", 3);
	}

	private void send(BaseFrame frame) {
		LanSocketClientHandler h = handler;
		if (h == null || !h.isConnected()) {
			return; // the screens keep such data in noSendDatas until the gateway greets them
		}
		try {
			h.send(PacketCodec.getInstance().encode(frame, nextSerialNo(), GlobalData.HARD_VERSION));
		} catch (Exception e) {
			if (LogUtil.debug(3)) LogUtil.log("LAN frame not sent: " + e, 3);
		}
	}

	private synchronized byte[] nextSerialNo() {
		// Wraps from 0xFFFF to 0. The first frame carries 1, and 0x0102 goes out as 01 02.
		serialNo = (serialNo + 1) & 0xffff;
		return new byte[] { (byte) (serialNo >> 8), (byte) serialNo };
	}

	/** "01A1B2C3D4E5F6" gives the 7 SN bytes; a malformed id gives a length the encoder refuses. */
	private static byte[] toSn(String id) {
		// An odd length cannot be split into byte pairs, so it gives no bytes.
		if (id == null || id.length() % 2 != 0) {
			return new byte[0];
		}
		byte[] sn = new byte[id.length() / 2];
		try {
			for (int i = 0; i < sn.length; i++) {
				// Each pair of hex digits is one byte, so 14 characters give 7 bytes. A longer
				// even id gives more bytes than an SN holds.
				sn[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return new byte[0];
		}
		return sn;
	}
}
