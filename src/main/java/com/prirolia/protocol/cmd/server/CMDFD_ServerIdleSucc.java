/*
 * Heartbeat reply 0xFD with no payload; toBytes emits the single code byte and fromBytes only
 * reads byte 0 back into CMDByte.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.cmd.ServerCommand;

/**
 * 服务器回复心跳包
 *
 */
public class CMDFD_ServerIdleSucc extends ServerCommand
{
	public static final byte Command = (byte) 0xFD;
	
	/**
	 * Marked deprecated, yet this constructor is what sets CMDByte to 0xFD.
	 */
	@Deprecated
	public CMDFD_ServerIdleSucc()
	{
		CMDByte = Command;
	}

	@Override
	public final byte[] toBytes() 
	{
		byte[] bytes = new byte[1];
		bytes[0] = CMDByte;
		return bytes;
	}
	
	@Override
	public final ServerCommand fromBytes(final byte[] bytes) 
	{
		if (bytes == null) {
      return null;
    } else {
		  CMDByte = bytes[0];
		  return this;
    }
	}
	
	@Override
	public String toString()
	{
		return "";
	}
}
