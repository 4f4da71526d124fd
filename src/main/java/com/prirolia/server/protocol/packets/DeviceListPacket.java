/*
 * Encodes and decodes a device list message: one command byte followed by device records placed
 * back to back. parse strips the command byte, and splitInfos cuts the rest into records using
 * each record's own length byte. Each record becomes an SnStatusFrame with a 7-byte sn, an online
 * byte and a status block. toBytes writes the command byte and then each frame's serialize output,
 * and it rejects a null or empty list.
 */
package com.prirolia.server.protocol.packets;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.SerialPacket;
import com.prirolia.server.protocol.data.SnStatusFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DeviceListPacket extends SerialPacket
{
	public static final byte TYPE = (byte)0x02;

	public List<SnStatusFrame> devices;

	public DeviceListPacket()
	{
		this.cmdType = TYPE;
	}

	public DeviceListPacket(List<SnStatusFrame> devices)
	{
		this.cmdType = TYPE;
		this.devices = devices;
	}

	@Override
	public final SerialPacket parse(byte[] data) throws ProtocolException2
	{
		// Ten bytes is the command byte plus one 9-byte record header with an empty status.
		if (data == null || data.length < 10)
		{
			throw new ProtocolException2(-4,
					ErrorMessages.getMessage(-4));
		}
		cmdType = data[0];
		byte[] temp = ByteUtils.subBytes(data, 1, data.length - 1);
		List<byte[]> infos = splitInfos(temp);
		this.devices = new ArrayList<SnStatusFrame>();
		for (byte[] bytes : infos)
		{
			SnStatusFrame info = new SnStatusFrame();
			// 设备sn(7字节)
			info.sn = ByteUtils.subBytes(bytes, 0, 7);
			// 是否在线(1字节)
			info.onLine = bytes[7];
			// 状态内容长度(1字节)
			int statusLength = bytes[8] & 0xff;
			if (statusLength > bytes.length - 9)
			{
				throw new ProtocolException2(-4, ErrorMessages.getMessage(-4));
			}
			info.status = ByteUtils.subBytes(bytes, 9, statusLength);
			this.devices.add(info);
		}
		return this;
	}

	@Override
	public final byte[] toBytes() throws IOException, ProtocolException2
	{
		List<SnStatusFrame> devcies = this.devices;
		checkDevices(devcies);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(cmdType);
		for (SnStatusFrame info : devcies)
		{
			baos.write(info.serialize());
		}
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

	private static void checkDevices(List<SnStatusFrame> devices) throws ProtocolException2
	{
		if (devices == null || devices.size() == 0)
		{
			if (LogUtil.debug(1))
				LogUtil.log("infos参数没有数据，出错!", 1);
			throw new ProtocolException2(-3,
					ErrorMessages.getMessage(-3));
		}
	}

	private static List<byte[]> splitInfos(byte[] data) throws ProtocolException2
	{
		List<byte[]> infos = new ArrayList<byte[]>();
		int start = 0;
		int end = 0;
		// 最小的长度就是9
		while (end <= data.length 
				&& data.length - start >= 9)
		{
			// 设备sn长度(7字节) + 是否在线(1字节) + 状态内容长度字段(1字节)
			int statusLength = data[start + 8] & 0xff;
			// Each record is 9 header bytes plus its status. For example, with 20 bytes after the
			// command, a first status length of 2 gives end 11, and a second record starting at 11
			// with length 0 gives end 20, so two records result.
			end = start + 7 + 1 + 1 + statusLength;
			// A record whose declared status runs past the data stops the scan, and it and any
			// bytes after it are dropped instead of rejected.
			if (end > data.length)
				break;

			byte[] temp = ByteUtils.subBytes(data, start, end - start);
			infos.add(temp);

			start = end;
		}
		// Fails with -4 only when not even one complete record was found.
		if (infos.size() == 0)
		{
			if (LogUtil.debug(1))
				LogUtil.log("解析数据，出错!", 1);
			throw new ProtocolException2(-4,
					ErrorMessages.getMessage(-4));
		}
		return infos;
	}
}
