/*
 * Reports a failed operation to the client as an integer code and an info text. toBytes wraps both
 * in a ProtocolException, which the shared Gson turns into JSON for ByteUtils.toPacket with code
 * 0xFF. fromBytes parses the bytes after the code back into a ProtocolException and copies code
 * and info out.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.ProtocolException;

/**
 * 服务器通知客户端，操作出错信息
 *
 */
public class CMDFF_ServerException extends ServerCommand
{
	/**
	 * The cast stores 0xFF as the byte -1.
	 */
	public static final byte Command = (byte) 0xFF;
	
	public int code;
	public String info;

	public CMDFF_ServerException()
	{
		CMDByte = Command;
	}

	public CMDFF_ServerException(int code, String info) 
	{
		CMDByte = Command;
		this.code = code;
		this.info = info;
	}

	@Override
	public final byte[] toBytes() 
	{
		Gson gson = ByteUtils.getGson();
		// ProtocolException here only carries the two fields into JSON; it is built, not thrown.
		ProtocolException object = new ProtocolException(code, info);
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
		  final ProtocolException jsonCMD = g.fromJson(json, ProtocolException.class);
		  code = jsonCMD.code;
		  info = jsonCMD.info;
		  return this;
    }
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("code:").append(code);
		builder.append(", info:").append(info);
		return builder.toString();
	}
}
