/*
 * Encodes and decodes a device registration request with a fixed layout: command byte, 6-byte
 * device MAC, one count byte, 4-byte device IP, 6-byte router MAC and an optional trailing status
 * byte. parse reads these fields at fixed offsets after a minimum-size check. toBytes validates
 * the lengths of the three arrays and writes the fields in the same order, always including the
 * status byte.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.SerialPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 设备注册请求包
 */
public final class DeviceRegisterPacket extends SerialPacket
{
	public static final byte TYPE = (byte)0x01;

	public byte[] mac;

	public byte dataLength;

	public byte[] deviceIp;

	public byte[] routeMac;

	/**
	 * Defaults to 1 for packets built locally. parse overwrites it, setting 0 when the received
	 * packet has no status byte.
	 */
	public byte status = 0x01;

	public DeviceRegisterPacket()
	{
		this.cmdType = TYPE;
	}

	public DeviceRegisterPacket(byte[] mac, byte dataLength, byte[] deviceIp, byte[] routeMac)
	{
		this.cmdType = TYPE;
		this.mac = mac;
		this.dataLength = 0x12;// 固定
		this.deviceIp = deviceIp;
		this.routeMac = routeMac;
	}

	@Override
	public final SerialPacket parse(byte[] data) throws ProtocolException2
	{
		// 18 bytes is 1 + 6 + 1 + 4 + 6, which covers every field except the status byte.
		if (data == null || data.length < 18)
		{
			throw new ProtocolException2(-4,
					ErrorMessages.getMessage(-4));
		}
		cmdType = data[0];
		// 设备MAC(6字节)
		mac = ByteUtils.subBytes(data, 1, 6);
		// 后续内容数量
		dataLength = data[1 + this.mac.length];
		// 设备IP(4字节)
		this.deviceIp = ByteUtils.subBytes(data, 1 + this.mac.length + 1, 4);
		// 路由器MAC(6字节)
		this.routeMac = ByteUtils.subBytes(data, 1 + this.mac.length + 1 + this.deviceIp.length, 6);
		// The status is taken from the last byte, not from offset 18. So a 20-byte packet yields
		// data[19], and the byte at offset 18 is ignored.
		if (data.length >= 19)
		{
			status = data[data.length - 1];
		}
		else
		{
			status = 0x00;
		}
		return this;
	}

	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2
	{
		byte[] mac = this.mac;
		byte dataLen = this.dataLength;
		byte[] deviceIp = this.deviceIp;
		byte[] routeMac = this.routeMac;
		// Each array must have its exact wire length, or the call fails with -3 before anything is
		// written. dataLength is written as it is, with no check.
		if (!ByteUtils.checkLength(mac, 6))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("MAC参数出错，长度应该为%d，实际长度为%d\n", 6, mac.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(mac), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
		if (!ByteUtils.checkLength(deviceIp, 4))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("deviceIP参数出错，长度应该为%d，实际长度为%d\n", 4, deviceIp.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(deviceIp), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
		if (!ByteUtils.checkLength(routeMac, 6))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("routeMAC参数出错，长度应该为%d，实际长度为%d\n", 6, routeMac.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(routeMac), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The write order mirrors the offsets that parse reads, so 1 + 6 + 1 + 4 + 6 + 1 gives a
		// 19-byte result.
		baos.write(cmdType);
		baos.write(this.mac);
		baos.write(this.dataLength);
		baos.write(this.deviceIp);
		baos.write(this.routeMac);
		baos.write(this.status);
		baos.flush();
		byte[] buf = baos.toByteArray();
		// Closing a ByteArrayOutputStream has no effect, so any exception here is ignored.
		try
		{
			baos.close();
		}
		catch (Exception e)
		{
		}
		return buf;
	}

	private static void checkParams(byte[] mac, byte[] deviceIp, byte[] routeMac) throws ProtocolException2
	{
		if (!ByteUtils.checkLength(mac, 6))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("MAC参数出错，长度应该为%d，实际长度为%d\n", 6, mac.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(mac), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
		if (!ByteUtils.checkLength(deviceIp, 4))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("deviceIP参数出错，长度应该为%d，实际长度为%d\n", 4, deviceIp.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(deviceIp), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
		if (!ByteUtils.checkLength(routeMac, 6))
		{
			if (LogUtil.debug(1))
				LogUtil.log(String.format("routeMAC参数出错，长度应该为%d，实际长度为%d\n", 6, routeMac.length), 1);
			if (LogUtil.debug(1))
				LogUtil.log(ByteUtils.toHexString(routeMac), 1);
			throw new ProtocolException2(-3, ErrorMessages.getMessage(-3));
		}
	}
}
