/*
 * Encodes and decodes a one-byte heartbeat packet. toBytes emits just the command byte. parse
 * accepts any non-empty array and keeps its first byte as the command, without comparing it to
 * COMMAND.
 */
package com.prirolia.server.protocol.connect;

import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.server.protocol.base.CheckedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HeartbeatRequest extends CheckedPacket {
	
	// 构造函数
	
	public HeartbeatRequest() {
		super();
		this.cmdType = COMMAND;
	}
	
	// 序列化
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this.cmdType);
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
		if (bytes == null || bytes.length <= 0)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		// Bytes after the first are ignored, so a longer array still parses.
		this.cmdType = bytes[0];
		return this;
	}
	
	// 常量
	
	public static final byte COMMAND = 3;
	
}
