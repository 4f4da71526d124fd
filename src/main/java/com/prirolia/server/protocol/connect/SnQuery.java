/*
 * Encodes and decodes an SN query packet: one command byte followed by a 7-byte SN, 8 bytes in
 * all. toBytes first validates the SN through checkSn, so an SN of the wrong length raises error
 * -3 before anything is written. parse rejects arrays shorter than 8 bytes with error -4 and does
 * not compare the command byte to COMMAND.
 */
package com.prirolia.server.protocol.connect;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.CheckedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SnQuery extends CheckedPacket {
	
	public static final byte COMMAND = 5;
	
	/**
	 * Expected to hold exactly 7 bytes; toBytes enforces this, but the constructors do not.
	 */
	public byte[] sn;
	
	// 构造函数
	
	public SnQuery() {
		super();
		this.cmdType = COMMAND;
	}
	
	public SnQuery(byte[] sn) {
		this();
		this.sn = sn;
	}

	// 序列化
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		SnQuery.checkSn(this.sn);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.cmdType);
		baos.write(this.sn);
		baos.flush();
		byte[] data = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
		}
		return data;
	}

	// 反序列化
	
	@Override
	public final CheckedPacket parse(byte[] bytes) throws ProtocolException2 {
		if (bytes == null || bytes.length < 8)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.cmdType = bytes[0];
		// Reading takes the 7 SN bytes after the command; any trailing bytes are ignored.
		this.sn = ByteUtils.subBytes(bytes, 1, 7);
		return this;
	}
	
	/**
	 * 检查SN参数
	 * @throws ProtocolException2
	 */
	private static void checkSn(byte[] SN) throws ProtocolException2 {
		// Log lines are emitted only when debug level 1 is on; the exception is thrown either way.
		if (!ByteUtils.checkLength(SN, 7)) {
			if (LogUtil.debug(1)) {
				LogUtil.log(String.format("SN参数出错，长度应该为%d，实际长度为%d\n", 7, SN.length), 1);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log(ByteUtils.bytesToString(SN), 1);
			}
			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
	}
	
}
