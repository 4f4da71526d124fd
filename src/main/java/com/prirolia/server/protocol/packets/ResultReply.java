/*
 * Encodes and decodes a two-byte reply holding a command byte and a single result byte. parse
 * requires at least 2 bytes, failing with error -4 otherwise, and copies both bytes as-is. Bytes
 * beyond the second are ignored.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ResultReply extends SerialPacket {

	public byte result;
	
	// 构造函数
	
	public ResultReply() {
		// No super() call is written here, so the superclass no-argument constructor runs
		// implicitly before cmdType is set.
		this.cmdType = COMMAND;
	}
	
	public ResultReply(byte result) {
		this();
		this.result = result;
	}

	// 序列化
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		baos.write(this.result);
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
		if (bytes == null || bytes.length < 2)
			throw new ProtocolException2(
					-4,
					ErrorMessages.getMessage(-4));
		this.cmdType = bytes[0];
		this.result = bytes[1];
		return this;
	}
	
	// 常量
	
	public static final byte COMMAND = 16;
	
}
