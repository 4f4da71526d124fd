/*
 * Carries one history record added on the server: a log id, an action string, a HistoryJson body
 * and a RowData row. toBytes wraps the four fields in a CMD64_Object, serialises it with the
 * shared Gson and passes the result to ByteUtils.toPacket with code 0x65. fromBytes reads byte 0
 * as the code, parses the rest back into a CMD64_Object and copies its four fields out.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.history.object.RowData;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.other.CMD64_Object;

/**
 * 服务器端添加的历史记录
 *
 */
public class CMD65_ServerAddHistroy extends ServerCommand
{
	public static final byte Command = 0x65;

  // 下面是JSON包含的变量
  public String logid;
  public String act;
  public HistoryJson json;
  public RowData info;

  // 无参构造函数
	public CMD65_ServerAddHistroy()
	{
		CMDByte = Command;
	}

  // 构造函数
	public CMD65_ServerAddHistroy(String logid, String action, 
      HistoryJson json, RowData info) 
	{
    // The code is set directly rather than through this(), so both constructors leave CMDByte at
    // 0x65.
    CMDByte = Command;
		this.logid = logid;
    this.act = action;
		this.json = json;
    this.info = info;
	}

	@Override
	public final byte[] toBytes() 
	{
		Gson gson = ByteUtils.getGson();
		CMD64_Object object = new CMD64_Object(logid, act, json, info);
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
      CMDByte = bytes[0];
		  String json = new String(bytes, 1, bytes.length - 1);
      if (LogUtil.debug(0)) {
        LogUtil.log((getClass().getName() + "Read JSON string is :\n" + json), 0);
      }
		  Gson g = ByteUtils.getGson();
		  final CMD64_Object jsonCMD = g.fromJson(json, CMD64_Object.class);
		  logid = jsonCMD.logid;
		  // The local String named json shadows the field, so this.json is needed to store the
		  // parsed HistoryJson.
		  this.json = jsonCMD.json;
		  this.info = jsonCMD.info;
      this.act = jsonCMD.act;
		  return this;
    }
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("logid:").append(logid);
    builder.append(", act:").append(act);
		builder.append(", json:").append(json);
		builder.append(", info:").append(info);
		return builder.toString();
	}	
}
