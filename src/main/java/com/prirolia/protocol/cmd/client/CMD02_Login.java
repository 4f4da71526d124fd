/*
 * Carries a login request: username, password, an int offset and an AppEnv. toBytes packs them
 * into a UserInfo, turns it into JSON with the shared Gson from ByteUtils, and passes the command
 * byte and the JSON to ByteUtils.buildPacket. fromBytes reverses this: byte 0 becomes the command
 * byte, the rest is parsed as a UserInfo, and its name, pass, offset and env are copied back into
 * the fields.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.AppEnv;
import com.prirolia.protocol.object.UserInfo;

public class CMD02_Login extends ClientCommand
{
	public CMD02_Login()
	{
		super();
		// Command here resolves to this class's own static 0x02, which hides the 0x00 in Command,
		// so the instance reports the login byte.
		CMDByte = Command;
	}
	
	public static final byte Command = 0x02;
	
	public String username;
	
	public String password;
	
	public int offset;
	
	public AppEnv env;
	
	public CMD02_Login(String username, String password, int offset, AppEnv env)
	{
		super();
		CMDByte = Command;
		this.username = username;
		this.password = password;
		this.offset = offset;
		this.env = env;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		// Only username, password, offset and env come from this request; the three other slots
		// are passed null.
		UserInfo temp = new UserInfo(username, password, null, null, null, offset, env);
		String json = gson.toJson(temp);
		// the JSON carries the password, so its content is not logged
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string (content hidden)", 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		// Everything after the command byte is JSON text, decoded with the platform default
		// charset. A 20-byte array gives bytes 1 to 19, and an empty array fails at data[0] with
		// ArrayIndexOutOfBoundsException.
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string (content hidden)", 0);
		Gson gson = ByteUtils.getGson();
		UserInfo object = gson.fromJson(json, UserInfo.class);
		username = object.name;
		password = object.pass;
		offset = object.offset;
		env = object.env;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("username:").append(username).append(", password:").append(password).append(", offset:")
				.append(offset).append(", env:{").append(env).append("}");
		return buffer.toString();
	}
	
}
