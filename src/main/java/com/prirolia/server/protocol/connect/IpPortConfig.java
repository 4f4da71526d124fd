/*
 * Encodes and decodes a fixed 7-byte packet: a type byte, a 4-byte ip and a 2-byte port. parse
 * fills the public ip and port2 fields from a received array. toBytes checks both lengths through
 * checkParams before writing type, ip and port in that order, so a wrong-length field throws
 * before any output is built.
 */
package com.prirolia.server.protocol.connect;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.CheckedPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class IpPortConfig extends CheckedPacket
{
	public static final byte TYPE = (byte) 12;
	public byte[] ip, port2;

	public IpPortConfig()
	{
		this.cmdType = TYPE;
	}

	public IpPortConfig(byte[] APPIp, byte[] APPPort)
	{
		this.cmdType = TYPE;
		this.ip = APPIp;
		this.port2 = APPPort;
	}

	@Override
	public final CheckedPacket parse(byte[] data) throws ProtocolException2
	{
		// 7 is one type byte plus 4 ip bytes plus 2 port bytes; any trailing bytes are ignored.
		if ((data == null) || (data.length < 7))
		{
			throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
		}

		// type byte, 4-byte ip, 2-byte port
		this.cmdType = data[0];
		this.ip = ByteUtils.subBytes(data, 1, 4);
		// With the ip taken from offsets 1 to 4, the port comes from offsets 5 and 6.
		this.port2 = ByteUtils.subBytes(data, 1 + this.ip.length, 2);
		return this;
	}
	
	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2 {
		byte[] Ip = this.ip;
		byte[] port2 = this.port2;

		checkParams(Ip, port2);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		bytes.write(this.cmdType);
		bytes.write(Ip);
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
	
	/**
	 * Throws -3 for a field of the wrong length, unlike the -4 that parse uses for short input;
	 * the log calls run only when debug level 1 is on.
	 */
	private static void checkParams(byte[] Ip, byte[] port2)
			throws ProtocolException2
	{
		if (!ByteUtils.checkLength(Ip, 4))
		{
			if (LogUtil.debug(1))
			{
				LogUtil.log(String.format(
						"ip参数出错，长度应该为%d，实际长度为%d\n", 4, Integer
								.valueOf(Ip.length)), 1);
			}
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.bytesToString(Ip), 
						1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}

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
