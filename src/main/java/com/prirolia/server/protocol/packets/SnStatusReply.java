/*
 * Encodes and decodes the reply describing one SN's status: command byte, 7-byte SN, online byte,
 * one unsigned length byte, then that many status bytes. The class is not final, and
 * SnStatusReplyExtended reuses this layout under another command value. toBytes writes cmdType
 * from the field, so a subclass that changes it changes the first byte. parse needs at least 10
 * bytes, reads fixed offsets 1, 8 and 9, and checks the declared status length against what
 * remains, failing with error -4.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SnStatusReply extends SerialPacket {

	public static final byte COMMAND = 10;
	
	public byte[] sn;
	
	public byte onLine;
	
	public byte[] status;
	
	// 构造函数
	
	public SnStatusReply() {
		super();
		this.cmdType = COMMAND;
	}
	
	public SnStatusReply(byte[] sn, byte onLine, byte[] status) {
		this();
		this.sn = sn;
		this.onLine = onLine;
		this.status = status;
	}

	// 序列化

	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		this.checkSn(this.sn);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		baos.write(this.sn);
		baos.write(this.onLine);
		// Only the low 8 bits of status.length are written, so a status over 255 bytes gets a
		// length byte equal to its size modulo 256.
		baos.write(this.status.length);
		baos.write(this.status);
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
	public final SerialPacket parse(byte[] bytes) throws ProtocolException2 {
		if (bytes == null || bytes.length < 10)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.cmdType = bytes[0];
		this.sn = ByteUtils.subBytes(bytes, 1, 7);
		this.onLine = bytes[1 + this.sn.length];
		int statusLength = bytes[1 + this.sn.length + 1] & (0x000000FF);
		// Bytes left after command, SN, online byte and length byte; for a 12-byte packet with
		// length 2 this is 12 - 1 - 7 - 1 - 1 = 2, which passes.
		if (statusLength > bytes.length - 1 - this.sn.length - 1 - 1)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.status = ByteUtils.subBytes(bytes, 1 + this.sn.length + 1 + 1, statusLength);
		return this;
	}

	// 其他

	/**
	 * 检查SN参数
	 * @throws ProtocolException2
	 */
	private static void checkSn(byte[] SN) throws ProtocolException2 {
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
