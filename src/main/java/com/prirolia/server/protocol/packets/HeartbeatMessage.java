/*
 * Represents a heartbeat made only of its command byte. toBytes emits that single byte, and parse
 * accepts any non-empty input, keeping the first byte and ignoring the rest.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HeartbeatMessage extends SerialPacket
{
	public static final byte TYPE = (byte)0x04;

	public HeartbeatMessage()
	{
		this.cmdType = TYPE;
	}

	@Override
	public final SerialPacket parse(byte[] data) throws ProtocolException2
	{
		// A null or empty array is rejected with -4, since there is no command byte to read.
		if (data == null || data.length <= 0)
		{
			throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
		}
		this.cmdType = data[0];
		return this;
	}

	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		baos.flush();
		byte[] buf = baos.toByteArray();
		try
		{
			baos.close();
		}
		catch (Exception e)
		{
		}
		return buf;
	}

}
