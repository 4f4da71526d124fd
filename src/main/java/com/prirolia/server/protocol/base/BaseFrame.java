/*
 * Holds the header fields that the packet classes share: a version byte, a command type byte, a
 * two-byte serial number and a four-byte checksum. Each subclass encodes and decodes its own body
 * through parse and toBytes. init is the checked way to set the header: it validates both array
 * lengths before assigning anything, so a failed call leaves the frame unchanged. The plain
 * setters assign their values without any check.
 */
package com.prirolia.server.protocol.base;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;

import java.io.IOException;

public abstract class BaseFrame
{
	public static final byte DEFAULT_VER = 0x00;

	public byte protocolVer = DEFAULT_VER;

	public byte cmdType = 0x00;

	public byte[] serialNo = new byte[2];

	public byte[] checkSum = new byte[4];

	public final byte getVersion()
	{
		return protocolVer;
	}

	public final void setProtocolVer(byte protocolVer)
	{
		this.protocolVer = protocolVer;
	}

	/**
	 * Returns this so calls can be chained, and subclasses override it only to narrow the return
	 * type.
	 */
	public BaseFrame init(byte protocolVer, byte[] serialNo, byte[] checkSum) throws ProtocolException2
	{
		checkParams(serialNo, checkSum);
		this.protocolVer = protocolVer;
		this.serialNo = serialNo;
		this.checkSum = checkSum;
		return this;
	}

	/**
	 * 检查参数
	 */
	private static void checkParams(byte[] serialNo, byte[] checkSum) throws ProtocolException2
	{
		// A wrong length fails with code -3. Before that, when debug level 1 is on, it logs the
		// expected length, the actual length and the bytes in hex.
		if (!ByteUtils.checkLength(serialNo, 2))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("Parameter serNo error，length should be %d，actual is %d\n", 2, serialNo.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(serialNo), 1);
			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
		if (!ByteUtils.checkLength(checkSum, 4))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("Parameter checkSum error，length should be %d，actual is %d\n", 4, checkSum.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(checkSum), 1);

			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
	}

	public final byte[] getSerNo()
	{
		return serialNo;
	}

	/**
	 * Unlike init, this setter does not check the two-byte length.
	 */
	public final BaseFrame setSerNo(byte[] serNo)
	{
		this.serialNo = serNo;
		return this;
	}

	public final byte[] getCheckSum()
	{
		return checkSum;
	}

	public final void setCheckSum(byte[] data)
	{
		this.checkSum = data;
	}

	public abstract BaseFrame parse(byte[] data) throws ProtocolException2;

	public abstract byte[] toBytes() throws IOException, ProtocolException2;
}
