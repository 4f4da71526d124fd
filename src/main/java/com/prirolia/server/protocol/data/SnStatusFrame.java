/*
 * Encodes and decodes an SN status record with no command byte: 7-byte SN, one online byte, one
 * unsigned length byte, then that many status bytes. The three-argument constructor and serialize
 * both reject an SN that is not 7 bytes with error -3. parse reads fixed offsets 0, 7 and 8 and
 * copies the status from offset 9. It raises error -4 when the declared length exceeds the bytes
 * present.
 */
package com.prirolia.server.protocol.data;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SnStatusFrame {
	
	public byte[] sn;
	
	public byte onLine;
	
	public byte[] status;
	
	// 构造函数
	
	public SnStatusFrame() {
		super();
	}
	
	public SnStatusFrame(byte[] sn, byte onLine, byte[] status) throws ProtocolException2 {
		SnStatusFrame.checkSn(sn);
		this.sn = sn;
		this.onLine = onLine;
		this.status = status;
	}

	// 序列化
	
	public final byte[] serialize() throws IOException, ProtocolException2 {
		SnStatusFrame.checkSn(this.sn);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.sn);
		baos.write(this.onLine);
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
	
	public final SnStatusFrame parse(byte[] bytes) throws ProtocolException2 {
		this.sn = ByteUtils.subBytes(bytes, 0, 7);
		this.onLine = bytes[7];
		int statusLength = bytes[8] & (0x000000FF);
		// For example, a 12-byte array with length byte 3 leaves 12 - 9 = 3 bytes, so it passes;
		// length byte 4 would fail.
		if (statusLength > bytes.length - 9)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.status = ByteUtils.subBytes(bytes, 9, statusLength);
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
				LogUtil.log(String.format("SN参数出错，长度应该为%d，实际长度为%d", 7, SN.length), 1);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log(ByteUtils.bytesToString(SN), 1);
			}
			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
	}
	
}
