/*
 * Sends a device change whose payload is the Device itself, serialized to JSON with no wrapper.
 * toBytes passes the command byte and that JSON to ByteUtils.buildPacket. fromBytes takes byte 0
 * as the command byte and parses the remaining bytes into a new Device, which replaces the device
 * field.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Device;

public class CMD12_ModifyDevice extends ClientCommand
{
	public CMD12_ModifyDevice()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x12;
	
	public Device device;
	
	public CMD12_ModifyDevice(Device device)
	{
		super();
		CMDByte = Command;
		this.device = device;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		// The Device is serialized as it is, so every field the shared Gson includes from it goes
		// into the packet.
		String json = gson.toJson(device);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
		Gson gson = ByteUtils.getGson();
		// Parsing builds a fresh Device, so references held to the previous device object are not
		// updated.
		this.device = gson.fromJson(json, Device.class);
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("device:").append(device);
		return buffer.toString();
	}
	
}
