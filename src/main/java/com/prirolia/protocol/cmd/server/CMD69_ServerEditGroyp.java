/*
 * Carries a group edit as an action string and a list of GroupInfo. toBytes wraps both in a
 * CMD68_Object, serialises it with the shared Gson and packs it with code 0x69 through
 * ByteUtils.toPacket. fromBytes takes byte 0 as the code, parses the remaining bytes as a
 * CMD68_Object and copies act and groups from it.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.other.CMD68_Object;

import java.util.List;

/**
 * 服务器端返回的群组
 *
 */
public class CMD69_ServerEditGroyp extends ServerCommand
{
	public static final byte Command = 0x69;
	
  // 下面是JSON包含的变量
  public String act;
	public List<GroupInfo> groups;
	
  // 无参构造函数
	public CMD69_ServerEditGroyp()
	{
		CMDByte = Command;
	}

  // 构造函数
	public CMD69_ServerEditGroyp(String action, List<GroupInfo> objects)
	{
		CMDByte = Command;
    this.act = action;
    // The list is stored by reference, so changes the caller makes to it later show up in toBytes.
    this.groups = objects;
	}

	@Override
	public final byte[] toBytes() 
	{
		Gson gson = ByteUtils.getGson();
		CMD68_Object object = new CMD68_Object(act, groups);
		String cmd = gson.toJson(object);
		if (LogUtil.debug(0)) {
      LogUtil.log((getClass().getName() + "Generate JSON string is :\n" + cmd), 0);
    }
		return ByteUtils.toPacket(CMDByte, cmd);
	}
	
	@Override
	public final ServerCommand fromBytes(final byte[] bytes) 
	{
		if (bytes == null) {
      return null;
    } else {
      // Byte 0 is the code; the text after it is decoded with the platform default charset.
      CMDByte = bytes[0];
		  String json = new String(bytes, 1, bytes.length - 1);
      if (LogUtil.debug(0)) {
        LogUtil.log((getClass().getName() + "Read JSON string is :\n" + json), 0);
      }
		  Gson g = ByteUtils.getGson();
		  final CMD68_Object jsonCMD = g.fromJson(json, CMD68_Object.class);
 		  act = jsonCMD.act;
		  groups = jsonCMD.groups;
		  return this;
    }
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(", act:").append(act);
		builder.append(", groups:").append(groups);
		return builder.toString();
	}

}
