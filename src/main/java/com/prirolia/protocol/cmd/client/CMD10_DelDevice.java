/*
 * Deletes a device by id, optionally with a force flag, reusing the devid field and constructor
 * chain of CMD06_QueryDeviceStatus. toBytes wraps devid and force in a DeleteDevice and sends its
 * JSON through ByteUtils.buildPacket. fromBytes parses the bytes after the first into a
 * DeleteDevice and copies both values back.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.DeleteDevice;

public class CMD10_DelDevice extends CMD06_QueryDeviceStatus
{
	
	/**
	 * Hides both the 0x00 in Command and the parent's 0x06; inside this class, Command means 0x10.
	 */
	public static final byte Command = 0x10;
	
	/**
	 * The no-arg and one-argument constructors leave this false, and that is what toBytes then
	 * sends.
	 */
	public boolean force = false;
	
	public CMD10_DelDevice()
	{
		super();
		// This must follow super(), because the parent constructor has just written 0x06 here.
		CMDByte = Command;
	}
	
	public CMD10_DelDevice(String devid)
	{
		super();
		CMDByte = Command;
		this.devid = devid;
	}
	
	public CMD10_DelDevice(String devid, boolean force)
	{
		super();
		CMDByte = Command;
		this.devid = devid;
		this.force = force;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		DeleteDevice delete = new DeleteDevice(devid, force);
		String json = gson.toJson(delete);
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
		DeleteDevice object = gson.fromJson(json, DeleteDevice.class);
		devid = object.devid;
		force = object.force;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("devid:").append(devid).append(", force:").append(force);
		return buffer.toString();
	}
	
}
