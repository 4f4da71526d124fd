package com.prirolia.config.socket;

import com.prirolia.protocol.SocketClientHandler;
import com.prirolia.config.bean.LanServerCmd;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.PacketCodec;
import com.prirolia.server.protocol.base.SerialPacket;
import com.prirolia.server.protocol.packets.DeviceRegisterPacket;
import com.prirolia.server.protocol.packets.ResultReply;
import com.prirolia.server.protocol.packets.SnAck;
import com.prirolia.server.protocol.packets.SnReport;
import com.prirolia.server.protocol.packets.SnStatusReply;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.util.Arrays;

/**
 * One connection of a LanSocketClient. Cuts the byte stream into com.prirolia.server.protocol
 * frames (FF FF, version, total length, serial number, checksum, command), drops a frame whose
 * checksum does not match (key GlobalData.HARD_VERSION), parses the rest with PacketCodec.parse
 * and hands each to the listener as a LanServerCmd. The callbacks run on Netty's thread.
 */
public class LanSocketClientHandler extends ChannelHandlerAdapter {

	/** Sync, version, length, serial number, checksum, then at least the command byte. */
	private static final int MIN_FRAME = 11;

	/**
	 * Set and read from different threads (Netty's and callers of send/close), so each callback
	 * copies it to a local before the null check and the call.
	 */
	private volatile OnSocketListener listener;
	/**
	 * Null while no connection is open; send and close read it through a local so a concurrent
	 * channelInactive cannot null it between the check and the use.
	 */
	private volatile ChannelHandlerContext context;
	private volatile boolean isConnected;
	/** Bytes of a frame not yet complete. */
	private byte[] receive = new byte[0];
	/** The gateway's id from its greeting; names the results, which carry no SN. */
	private String gatewayId = "";

	public void setOnSocketListener(OnSocketListener onSocketListener) {
		this.listener = onSocketListener;
	}

	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		context = ctx;
		isConnected = true;
		OnSocketListener l = listener;
		if (l != null) {
			l.onSocketConnected();
		}
		super.channelActive(ctx);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// The buffer is released here because it is not passed down the pipeline; its bytes are
		// copied out first, since it must not be read after release.
		ByteBuf m = (ByteBuf) msg;
		byte[] chunk = new byte[m.readableBytes()];
		m.readBytes(chunk);
		m.release();

		// Prepends the bytes left over from earlier reads, so a frame split across reads is
		// rebuilt before parsing.
		byte[] buf = new byte[receive.length + chunk.length];
		System.arraycopy(receive, 0, buf, 0, receive.length);
		System.arraycopy(chunk, 0, buf, receive.length, chunk.length);
		int start = 0;
		// Byte 3 holds the total length, so four bytes are needed before a frame can be judged.
		while (buf.length - start >= 4) {
			// One unsigned byte, so a frame is 11 to 255 bytes long; for example 0x0C means 12
			// bytes including the sync.
			int len = buf[start + 3] & 0xff;
			// A length below MIN_FRAME cannot hold the header, so it is treated as noise rather
			// than awaited.
			if (buf[start] != (byte) 0xFF || buf[start + 1] != (byte) 0xFF || len < MIN_FRAME) {
				start++; // not a frame start: look for the next sync
				continue;
			}
			if (buf.length - start < len) {
				break; // the rest of this frame is still to come
			}
			byte[] frame = Arrays.copyOfRange(buf, start, start + len);
			// Bytes 4 and 5 of the frame carry the checksum.
			if (!PacketCodec.verify(frame, new byte[] { frame[4], frame[5] }, GlobalData.HARD_VERSION)) {
				if (LogUtil.debug(1)) LogUtil.log(getClass().getSimpleName() + " checksum is wrong, ignore!", 1);
				// Advances one byte, not len, because a frame that fails the checksum may have a
				// false length; the scan resumes at the next FF FF.
				start++;
				continue;
			}
			start += len;
			deliver(frame);
		}
		// Keeps only what was not consumed: a partial frame, or fewer than four bytes of noise.
		receive = Arrays.copyOfRange(buf, start, buf.length);
	}

	private void deliver(byte[] frame) {
		SerialPacket packet;
		try {
			packet = PacketCodec.getInstance().parse(frame);
		} catch (ProtocolException2 e) {
			// Only this frame is lost; the loop goes on with the next.
			return; // a command the app does not read; PacketCodec has logged it
		}
		LanServerCmd cmd;
		if (packet instanceof DeviceRegisterPacket) {
			DeviceRegisterPacket p = (DeviceRegisterPacket) packet;
			// Stored before any result arrives so later results, which carry no SN, are named by
			// it; it stays "" until a greeting is seen.
			gatewayId = "00" + SocketClientHandler.bytesToHexString(p.mac);
			cmd = new LanServerCmd(0x00, gatewayId, p.deviceIp, packet);
		} else if (packet instanceof SnStatusReply) { // also the 0x0B notification
			SnStatusReply p = (SnStatusReply) packet;
			cmd = new LanServerCmd(p.cmdType & 0xff, SocketClientHandler.bytesToHexString(p.sn), p.status, packet);
		} else if (packet instanceof SnAck) {
			SnAck p = (SnAck) packet;
			cmd = new LanServerCmd(p.cmdType & 0xff, SocketClientHandler.bytesToHexString(p.sn), p.status2, packet);
		} else if (packet instanceof SnReport) {
			SnReport p = (SnReport) packet;
			cmd = new LanServerCmd(p.cmdType & 0xff, SocketClientHandler.bytesToHexString(p.sn), p.status2, packet);
		} else if (packet instanceof ResultReply) {
			cmd = new LanServerCmd(packet.cmdType & 0xff, gatewayId,
					new byte[] { ((ResultReply) packet).result }, packet);
		} else {
			cmd = new LanServerCmd(packet.cmdType & 0xff, gatewayId, new byte[0], packet);
		}
		OnSocketListener l = listener;
		if (l != null) {
			l.onSocketReceive(cmd);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		isConnected = false;
		context = null;
		OnSocketListener l = listener;
		if (l != null) {
			l.onSocketClosed();
		}
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		if (LogUtil.debug(3)) LogUtil.log(getClass().getSimpleName() + " " + cause, 3);
		// Closing makes Netty call channelInactive, which clears the context and tells the
		// listener.
		ctx.close();
	}

	/** Writes one encoded frame; dropped when the connection is not open. */
	public void send(byte[] frame) {
		ChannelHandlerContext ctx = context;
		if (ctx != null) {
			ctx.writeAndFlush(Unpooled.wrappedBuffer(frame));
		}
	}

	public void close() {
		ChannelHandlerContext ctx = context;
		if (ctx != null) {
			ctx.close();
		}
	}


	public interface OnSocketListener {

		public void onSocketConnected();

		public void onSocketReceive(LanServerCmd serverCmd);

		public void onSocketClosed();
	}
}
