/*
 * Carries a user-info change made of a changepass flag, the old password and a UserInfo holding
 * the new values. toBytes bundles the three into a CMD14_Object and sends its JSON behind the
 * command byte via ByteUtils.buildPacket. fromBytes parses the bytes after the first as a
 * CMD14_Object and copies changepass, oldpass and info back. The debug log lines never print the
 * JSON.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.UserInfo;
import com.prirolia.protocol.object.other.CMD14_Object;

/**
 * 修改用户信息 changepass true:更改密码 更改邮箱等
 * 
 */
public class CMD14_ModifyUserInfo extends ClientCommand
{
	public CMD14_ModifyUserInfo()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x14;
	
	/**
	 * Passed unchanged into CMD14_Object. The no-arg constructor leaves it false until fromBytes
	 * fills it.
	 */
	public boolean changepass;
	
	public String oldpass;
	
	public UserInfo info;
	
	public CMD14_ModifyUserInfo(boolean changepass, String oldpass, UserInfo newValue)
	{
		super();
		CMDByte = Command;
		this.changepass = changepass;
		this.oldpass = oldpass;
		this.info = newValue;
	}
	
	@Override
	public final byte[] toBytes()
	{
		Gson gson = ByteUtils.getGson();
		CMD14_Object temp = new CMD14_Object(changepass, oldpass, info);
		String json = gson.toJson(temp);
		// the JSON carries passwords, so its content is not logged
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Generate JSON string (content hidden)", 0);
		return ByteUtils.buildPacket(CMDByte, json);
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		String json = new String(data, 1, data.length - 1);
		if (LogUtil.debug(0)) LogUtil.log(getClass().getName() + "Read JSON string (content hidden)", 0);
		Gson gson = ByteUtils.getGson();
		CMD14_Object object = gson.fromJson(json, CMD14_Object.class);
		changepass = object.changepass;
		oldpass = object.oldpass;
		// The parsed UserInfo replaces any info held before as a whole; it is not merged field by
		// field.
		info = object.info;
		return this;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		// oldpass prints as null when absent and as (hidden) otherwise, so the output shows
		// whether an old password was given without showing its text.
		buffer.append("changepass:").append(changepass).append(", oldpass:").append(oldpass == null ? "null" : "(hidden)").append(", info:{")
				.append(info).append("}");
		return buffer.toString();
	}
	
}
