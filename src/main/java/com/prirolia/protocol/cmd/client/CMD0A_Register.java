/*
 * Carries a registration request: username, password, phone, email and an AppEnv. toBytes packs
 * them into a UserInfo with the offset fixed at 0 and sends its JSON behind the command byte
 * through ByteUtils.buildPacket. fromBytes parses the bytes after the first back into a UserInfo
 * and copies name, pass, phone, email and env, leaving any offset it carries unused.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.AppEnv;
import com.prirolia.protocol.object.UserInfo;

public class CMD0A_Register extends ClientCommand
{
	public CMD0A_Register()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x0A;
	
	public String username;
	
	public String password;
	
	public String phone;
	
	public String email;
	
	public AppEnv env;
	
	public CMD0A_Register(String username, String password, String phone, String email, AppEnv temp)
	{
		super();
		CMDByte = Command;
		this.username = username;
		this.password = password;
		this.phone = phone;
		this.email = email;
		// The AppEnv argument, named temp, is stored as env, and that is what toBytes puts into
		// the UserInfo.
		this.env = temp;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		// Unlike the login command, this fills the phone and email slots and passes 0 as the
		// offset; the third slot is null in both.
		UserInfo temp = new UserInfo(username, password, null, phone, email, 0, env);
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
		// The JSON starts at index 1 and spans data.length - 1 bytes, so a 30-byte array yields 29
		// bytes of JSON text.
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string (content hidden)", 0);
		Gson gson = ByteUtils.getGson();
		UserInfo object = gson.fromJson(json, UserInfo.class);
		username = object.name;
		password = object.pass;
		phone = object.phone;
		email = object.email;
		env = object.env;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("username:").append(username).append(", password:").append(password).append(", phone:")
				.append(phone).append(", email:").append(email).append(", env:{").append(env).append("}");
		return buffer.toString();
	}
	
}
