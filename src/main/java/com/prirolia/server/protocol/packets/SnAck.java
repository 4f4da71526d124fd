/*
 * Encodes and decodes an acknowledgement for one device: command byte, 7-byte sn, a result byte, a
 * status length byte and that many status bytes. parse reads the fields at fixed offsets and
 * bounds the status by the received size. toBytes checks only the sn length and takes the length
 * byte from status2.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SnAck extends SerialPacket
{
	public static final byte TYPE = (byte)0x08;

	public byte[] sn;

	public byte result;

	public byte[] status2;

	public SnAck()
	{
		this.cmdType = TYPE;
	}

	public SnAck(byte[] sn, byte result, byte[] status)
	{
		this.cmdType = TYPE;
		this.sn = sn;
		this.result = result;
		this.status2 = status;
	}

	@Override
	public final SerialPacket parse(byte[] data) throws ProtocolException2
	{
		// Ten bytes is the header up to and including the length byte, which allows an empty
		// status.
		if (data == null || data.length < 10)
		{
			throw new ProtocolException2(-4,
					ErrorMessages.getMessage(-4));
		}
		this.cmdType = data[0];
		// sn(7字节)
		this.sn = ByteUtils.subBytes(data, 1, 7);
		// 操作结果(1字节)
		this.result = data[1 + this.sn.length];
		// 状态内容长度(1字节)
		int statusLen = data[1 + this.sn.length + 1] & 0xff;
		// data.length - 3 - 7 is the room left after the 10 header bytes. For example, a 14-byte
		// packet allows a status length of up to 4, while a length of 5 fails with -4.
		if (statusLen > data.length - 3 - this.sn.length)
		{
			throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
		}
		// 状态内容
		this.status2 = ByteUtils.subBytes(data, 1 + this.sn.length + 1 + 1, statusLen);
		return this;
	}

	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2
	{
		byte[] sn = this.sn;
		checkSn(sn);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		baos.write(this.sn);
		baos.write(this.result);
		// write(int) keeps only the low eight bits of the length.
		baos.write(this.status2.length);
		baos.write(this.status2);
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

	private static void checkSn(byte[] sn) throws ProtocolException2
	{
		if (!ByteUtils.checkLength(sn, 7))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("SN参数出错，长度应该为%d，实际长度为%d\n", 7, sn.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(sn), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
	}
}
