/*
 * Encodes and decodes the reply that carries an application address: command byte, result byte,
 * 4-byte IP and 2-byte port, 8 bytes in all. toBytes validates the IP and port lengths through
 * checkParams before writing and raises error -3 on a mismatch. parse requires at least 8 bytes
 * and slices the fields at fixed offsets 2 and 6, ignoring any trailing bytes.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class AppAddressReply extends SerialPacket {
	
	public byte result;
	
	/**
	 * Exactly 4 bytes, written as-is, so the byte order is whatever the caller supplies.
	 */
	public byte[] appIp;
	
	public byte[] appPort;
	
	// 构造函数
	
	public AppAddressReply() {
		super();
		this.cmdType = COMMAND;
	}
	
	public AppAddressReply(byte result, byte[] appIp, byte[] appPort) {
		this();
		this.result = result;
		this.appIp = appIp;
		this.appPort = appPort;
	}

	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		AppAddressReply.checkParams(this.appIp, this.appPort);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.cmdType);
		baos.write(this.result);
		baos.write(this.appIp);
		baos.write(this.appPort);
		baos.flush();
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
		}
		return bytes;
	}

	@Override
	public final SerialPacket parse(byte[] bytes) throws ProtocolException2 {
		if (bytes == null || bytes.length < 8)
			throw new ProtocolException2(-4,
					ErrorMessages.getMessage(-4));
		this.cmdType = bytes[0];
		this.result = bytes[1];
		this.appIp = ByteUtils.subBytes(bytes, 2, 4);
		// The port offset is derived from the IP slice: 2 + 4 = 6, so bytes 6 and 7 hold the port.
		this.appPort = ByteUtils.subBytes(bytes, 2 + this.appIp.length, 2);
		return this;
	}
	
	// 其他
	
	/**
	 * 检查IP与端口参数
	 * 
	 * @param ip
	 *            ip
	 * @param port
	 *            端口
	 * @throws ProtocolException2
	 *             异常
	 */
	private static void checkParams(byte[] ip, byte[] port) throws ProtocolException2 {
		// The IP is checked first, so when both are wrong only the IP error is logged before error
		// -3 is thrown.
		if (!ByteUtils.checkLength(ip, 4)) {
			if (LogUtil.debug(1)) {
				LogUtil.log(String.format("ip参数出错，长度应该为%d，实际长度为%d\n", 4, ip.length), 1);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log(ByteUtils.bytesToString(ip), 1);
			}
			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
		if (!ByteUtils.checkLength(port, 2)) {
			if (LogUtil.debug(1)) {
				LogUtil.log(String.format("port参数出错，长度应该为%d，实际长度为%d\n", 2, port.length), 1);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log(ByteUtils.bytesToString(port), 1);
			}
			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
	}
	
	// 常量
	
	public static final byte COMMAND = 13;
	
}
