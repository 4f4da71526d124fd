/*
 * Requests the full device list and carries only a hash string, which each new instance sets to
 * the current time in milliseconds. The object itself is serialized to JSON rather than a separate
 * payload type, and fromBytes parses into a fresh instance and copies only its hash.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;

public class CMD04_GetAllDeviceList extends ClientCommand
{
	public CMD04_GetAllDeviceList()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x04;
	
	public String hash;
	
	{
		// Runs before either constructor body, so every instance starts with a hash such as
		// "12345" when currentTimeMillis returns 12345.
		hash = System.currentTimeMillis() + "";
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		String json = gson.toJson(this);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		CMDByte = data[0];
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
		Gson gson = ByteUtils.getGson();
		// Gson builds this through the no-arg constructor. If the JSON has no hash, the copied
		// value is the parse-time timestamp from the initializer.
		CMD04_GetAllDeviceList object = gson.fromJson(json, CMD04_GetAllDeviceList.class);
		hash = object.hash;
		return this;
	}
	
	@Override
	public String toString()
	{
		return "hash:" + hash;
	}
	
}
