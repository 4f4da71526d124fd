/*
 * Carries the outcome of a pairing run for one gateway as a mask, the gateway serial and a success
 * flag. toBytes copies the three fields into a CMD61_Object, turns it into JSON with the shared
 * Gson and hands the code and text to ByteUtils.toPacket. fromBytes takes byte 0 as the code and
 * the remaining bytes as that JSON, then copies the three fields back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD61_Object;

/**
 * 配对结果: success为true/false
 *
 */
public class CMD61_ServerBeginMatchStatus extends ServerCommand
{
	public static final byte Command = 0x61;

  // 下面是JSON包含的变量
	public int mask;
	public String sn;  // 网关sn
	public boolean success; // 配对过程成功或失败

  // 无参构造函数
	public CMD61_ServerBeginMatchStatus()
	{
		CMDByte = Command;
	}

  // 构造函数
	public CMD61_ServerBeginMatchStatus(int mask, String sn, boolean success) 
	{
		// Calling the no-arg constructor first sets CMDByte to 0x61 before the fields are filled.
		this();
		this.mask = mask;
    this.sn = sn;
    this.success = success;
	}

	@Override
	public final byte[] toBytes() 
	{
		Gson gson = ByteUtils.getGson();
		CMD61_Object object = new CMD61_Object(mask, sn, success);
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
      // CMDByte takes whatever code byte 0 holds; the JSON text starts at offset 1 and is decoded
      // with the platform default charset.
      CMDByte = bytes[0];
		  String json = new String(bytes, 1, bytes.length - 1);
      if (LogUtil.debug(0)) {
        LogUtil.log((getClass().getName() + "Read JSON string is :\n" + json), 0);
      }
		  Gson g = ByteUtils.getGson();
		  final CMD61_Object jsonCMD = g.fromJson(json, CMD61_Object.class);
 		  mask = jsonCMD.mask;
		  sn = jsonCMD.sn;
      success = jsonCMD.success;
		  return this;
    }
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("mask:").append(mask);
		builder.append(", sn:").append(sn);
    builder.append(", success:").append(success);
		return builder.toString();
	}
	
}
