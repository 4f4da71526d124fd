/*
 * Asks to add a master device described by password, mac, name, place and group id. toBytes builds
 * an AddMasterDevice from these and sends its JSON behind the command byte via
 * ByteUtils.buildPacket. fromBytes parses the bytes after the first into an AddMasterDevice and
 * copies its fields back, including reqpass, which no constructor here takes.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.AddMasterDevice;

public class CMD0C_AddMasterDevice extends ClientCommand
{
	public CMD0C_AddMasterDevice()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x0C;
	
	public String password;
	
	public String mac;
	
	public String name;
	
	public String place;
	
	/**
	 * Defaults to false and is assigned only by fromBytes.
	 */
	public boolean reqpass;
	
	public String groupid;
	
	public CMD0C_AddMasterDevice(String pass, String mac, String name, String place, String groupid)
	{
		super();
		CMDByte = Command;
		this.password = pass;
		this.mac = mac;
		this.name = name;
		this.place = place;
		this.groupid = groupid;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		// The fifth argument is the literal false, not the reqpass field, so whatever reqpass
		// holds is not passed to AddMasterDevice.
		AddMasterDevice temp = new AddMasterDevice(password, mac, name, place, false, groupid);
		String json = gson.toJson(temp);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		// Takes whatever byte 0 holds as the command byte; nothing compares it with 0x0C.
		CMDByte = data[0];
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
		Gson gson = ByteUtils.getGson();
		// groupid is copied back here along with the other payload fields.
		AddMasterDevice object = gson.fromJson(json, AddMasterDevice.class);
		this.name = object.name;
		this.mac = object.mac;
		// The payload names the password pass, while this class keeps it in password.
		this.password = object.pass;
		this.place = object.place;
		this.reqpass = object.reqpass;
		this.groupid = object.groupid;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("mac:").append(mac).append(", password:").append(password).append(", name:").append(name)
				.append(", place:").append(place).append(", reqpass :").append(reqpass);
		return buffer.toString();
	}
	
}
