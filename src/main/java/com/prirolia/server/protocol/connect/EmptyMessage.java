/*
 * Represents a packet that is only its command-type byte: parse keeps the first byte and ignores
 * the rest, and toBytes emits a one-byte array.
 */
package com.prirolia.server.protocol.connect;

import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.server.protocol.base.CheckedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class EmptyMessage extends CheckedPacket
{
	/**
	 * toBytes writes this as the single byte 0xFF, because write keeps only the low 8 bits.
	 */
	public static final byte TYPE = -1;

	public EmptyMessage()
	{
		this.cmdType = TYPE;
	}

	@Override
	public final CheckedPacket parse(byte[] data) throws ProtocolException2
	{
		if ((data == null) || (data.length <= 0))
			throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
		this.cmdType = data[0];
		return this;
	}
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		bytes.write(this.cmdType);
		bytes.flush();

		byte[] b1 = bytes.toByteArray();
		try {
			bytes.close();
		} catch (Exception e) {
			
		}

		return b1;
	}

}
