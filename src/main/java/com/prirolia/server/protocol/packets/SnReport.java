/*
 * Encodes and decodes a report for one device with the same layout as the acknowledgement: command
 * byte, 7-byte sn, result byte, status length byte and the status bytes, with command type 0x06.
 * parse reads fixed offsets and bounds the status by the received size. toBytes checks the sn
 * length and writes the length byte from status2.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SnReport extends SerialPacket
{
	public static final byte TYPE = (byte)0x06;

	public byte[] sn;

	public byte result;

	public byte[] status2;

	public SnReport()
	{
		this.cmdType = TYPE;
	}

	public SnReport(byte[] sn, byte result, byte[] status)
	{
		this.cmdType = TYPE;
		this.sn = sn;
		this.result = result;
		this.status2 = status;
	}

	@Override
	public final SerialPacket parse(byte[] data) throws ProtocolException2
	{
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
		int statusLen = data[1 + this.sn.length + 1];
		// Masking makes the length unsigned, so a byte of 0xFF means 255, not -1, and the check
		// below compares against a value from 0 to 255.
		statusLen = statusLen & 0xff;
		// The allowed length is measured from the total size less 10 header bytes; trailing bytes
		// after the status are ignored.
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
		// Only sn is validated here. status2 must be non-null because its length is read directly
		// below.
		checkSn(sn);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		baos.write(this.sn);
		baos.write(this.result);
		// The length byte comes from status2 itself, so parsing the result reads back the same
		// status.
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
