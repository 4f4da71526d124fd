/*
 * Encodes and decodes a packet made of a command-type byte, a length-prefixed domain and a
 * two-byte port. parse fills the public domain and port2 fields from a received array. toBytes
 * writes the same fields back in the same order, after checking only that the port is 2 bytes.
 */
package com.prirolia.server.protocol.connect;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.CheckedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class DomainPortMessage extends CheckedPacket
{
	public static final byte TYPE = (byte) 15;
	public byte[] domain, port2;

	public DomainPortMessage()
	{
		this.cmdType = TYPE;
	}

	public DomainPortMessage(byte[] domain, byte[] port)
	{
		this.cmdType = TYPE;
		this.domain = domain;
		this.port2 = port;
	}

	@Override
	public final CheckedPacket parse(byte[] data) throws ProtocolException2
	{
		// Four bytes is the smallest accepted packet: the type, the length byte and the port, with
		// an empty domain.
		if ((data == null) || (data.length < 4))
		{
			throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
		}
		// type byte, domain length byte, domain bytes, 2-byte port
		this.cmdType = data[0];
		// Masking reads the length as 0 to 255; without it a byte above 127 would become negative.
		int domainLength = data[1] & 0xFF;

		// The domain plus its 4 framing bytes must fit. For {15, 3, a, b, c, p1, p2}, the length 3
		// passes and the port comes from offsets 5 and 6.
		if (domainLength > data.length - 4)
			throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
		this.domain = ByteUtils.subBytes(data, 2, domainLength);
		this.port2 = ByteUtils.subBytes(data, domainLength + 2, 2);
		return this;
	}
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		byte[] port2 = this.port2;

		validatePort(port2);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		bytes.write(this.cmdType);
		bytes.write(this.domain.length);
		bytes.write(this.domain);
		bytes.write(port2);

		bytes.flush();

		byte[] b1 = bytes.toByteArray();
		try
		{
			bytes.close();
		} catch (Exception e) {
			
		}
		return b1;
	}
	
	private static void validatePort(byte[] port2)
			throws ProtocolException2
	{
		if (!ByteUtils.checkLength(port2, 2))
		{
			if (LogUtil.debug(1))
			{
				LogUtil.log(String.format(
						"port参数出错，长度应该为%d，实际长度为%d\n", 2, Integer
								.valueOf(port2.length)), 1);
			}
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.bytesToString(port2),  1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
	}

}
