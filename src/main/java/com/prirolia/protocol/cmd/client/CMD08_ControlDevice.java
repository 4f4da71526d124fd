/*
 * Sends a control request whose payload is a whole Device, serialized directly to JSON with no
 * wrapper object. toBytes hands the command byte and that JSON to ByteUtils.buildPacket. fromBytes
 * treats byte 0 as the command byte and parses the rest straight into a new Device, which replaces
 * status.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Device;

public class CMD08_ControlDevice extends ClientCommand
{
	public CMD08_ControlDevice()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x08;
	
	public Device status;
	
	public CMD08_ControlDevice(Device status)
	{
		super();
		CMDByte = Command;
		this.status = status;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		// A null status serializes to the JSON text null, so a packet is still built.
		String json = gson.toJson(status);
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
		// The parsed Device replaces the old reference outright rather than being merged into it.
		status = gson.fromJson(json, Device.class);
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("status:").append(status);
		return buffer.toString();
	}
	
}
