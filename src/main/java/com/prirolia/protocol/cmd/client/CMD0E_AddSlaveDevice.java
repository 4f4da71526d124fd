/*
 * Asks to add a slave device given by pass, sn, pid, name, place and group id. toBytes copies all
 * six fields into an AddSlaveDevice and sends its JSON behind the command byte through
 * ByteUtils.buildPacket. fromBytes parses the bytes after the first into an AddSlaveDevice and
 * copies the six fields back.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.AddSlaveDevice;

public class CMD0E_AddSlaveDevice extends ClientCommand
{
	public CMD0E_AddSlaveDevice()
	{
		super();
		// Command resolves to this class's own 0x0E, so a no-arg instance made for decoding
		// already reports this byte before fromBytes overwrites it from data[0].
		CMDByte = Command;
	}
	
	public static final byte Command = 0x0E;
	
	public String pass;
	
	public String sn;
	
	public String pid;
	
	public String name;
	
	public String place;
	
	public String groupid;
	
	public CMD0E_AddSlaveDevice(String pass, String sn, String pid, String name, String place, String groupid)
	{
		super();
		CMDByte = Command;
		this.pass = pass;
		this.sn = sn;
		this.pid = pid;
		this.name = name;
		this.place = place;
		this.groupid = groupid;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		// The six values are all Strings, so the compiler would not catch two of them swapped
		// against the AddSlaveDevice constructor's order.
		AddSlaveDevice temp = new AddSlaveDevice(pass, sn, pid, name, place, groupid);
		String json = gson.toJson(temp);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		// Bytes after the command byte are decoded with the platform default charset.
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
		Gson gson = ByteUtils.getGson();
		// groupid is read back from the JSON together with the other fields.
		AddSlaveDevice object = gson.fromJson(json, AddSlaveDevice.class);
		this.name = object.name;
		this.pass = object.pass;
		this.pid = object.pid;
		this.place = object.place;
		this.sn = object.sn;
		this.groupid = object.groupid;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("name:").append(name).append(", pass:").append(pass).append(", pid:").append(pid)
				.append(", place:").append(place).append(", sn:").append(sn);
		return buffer.toString();
	}
}
