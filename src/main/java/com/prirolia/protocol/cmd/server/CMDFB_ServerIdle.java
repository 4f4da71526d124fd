/*
 * Keepalive command 0xFB with no payload: toBytes emits only the code byte, and fromBytes reads
 * just byte 0 and ignores anything after it.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.cmd.ServerCommand;

/**
 * 保活指令
 *
 */
public class CMDFB_ServerIdle extends ServerCommand
{
	public static final byte Command = (byte) 0xFB;
	
	public CMDFB_ServerIdle()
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
