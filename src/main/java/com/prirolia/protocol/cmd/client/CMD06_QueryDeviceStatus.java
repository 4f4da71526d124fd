/*
 * Asks for one device's status by id. toBytes wraps devid in a QueryDevice and sends its JSON
 * behind the command byte via ByteUtils.buildPacket. fromBytes reverses this, reading byte 0 and
 * parsing the remainder as a QueryDevice. These methods are not final because CMD10_DelDevice
 * extends this class and replaces them.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.QueryDevice;

public class CMD06_QueryDeviceStatus extends ClientCommand
{
	public CMD06_QueryDeviceStatus()
	{
		super();
		// CMD10_DelDevice runs this constructor first, then overwrites CMDByte with its own value.
		CMDByte = Command;
	}
	
	public static final byte Command = 0x06;
	
	public String devid;
	
	public CMD06_QueryDeviceStatus(String devid)
	{
		super();
		CMDByte = Command;
		this.devid = devid;
	}
	
	@Override
	public byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		String json = gson.toJson(new QueryDevice(devid));
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		// Bytes 1 onward are decoded with the platform default charset; a one-byte array yields an
		// empty JSON string.
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
		Gson gson = ByteUtils.getGson();
		QueryDevice object = gson.fromJson(json, QueryDevice.class);
		devid = object.devid;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("devid:").append(devid);
		return buffer.toString();
	}
	
}
