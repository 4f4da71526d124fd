/*
 * Encodes and decodes an SN status query laid out as command byte, 7-byte SN, one unsigned length
 * byte, then that many status bytes. toBytes validates only the SN length before writing. parse
 * needs at least 9 bytes and reads the SN at offset 1 and the length at offset 8. It copies the
 * status from offset 9 after checking that the declared length fits in the remaining bytes, and
 * fails with error -4 otherwise.
 */
package com.prirolia.server.protocol.connect;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.CheckedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SnStatusQuery extends CheckedPacket {
	
	public static final byte COMMAND = 9;
	
	public byte[] sn;
	
	public byte[] status;
	
	// 构造函数
	
	public SnStatusQuery() {
		super();
		this.cmdType = COMMAND;
	}
	
	public SnStatusQuery(byte[] sn, byte[] status) {
		this();
		this.sn = sn;
		this.status = status;
	}

	// 序列化
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		SnStatusQuery.checkSn(this.sn);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		baos.write(this.sn);
		// write(int) keeps only the low 8 bits, so the length byte carries status.length modulo
		// 256; a 300-byte status would be announced as 44.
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
	public final CheckedPacket parse(byte[] bytes) throws ProtocolException2 {
		if (bytes == null || bytes.length < 9)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.cmdType = bytes[0];
		this.sn = ByteUtils.subBytes(bytes, 1, 7);
		// Masking with 0xFF reads the length as 0 to 255 rather than as a negative byte value.
		int statusLength = bytes[1 + this.sn.length] & (0x000000FF);
		// This limit leaves out the length byte itself, so it matches
		// the layout.
		if (statusLength > bytes.length - 1 - this.sn.length - 1)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.status = ByteUtils.subBytes(bytes, 1 + this.sn.length + 1, statusLength);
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
