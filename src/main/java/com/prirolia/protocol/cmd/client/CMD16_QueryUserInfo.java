/*
 * Requests user info with no payload: toBytes emits just the command byte, and fromBytes reads
 * byte 0 and ignores the rest.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.cmd.ClientCommand;

public class CMD16_QueryUserInfo extends ClientCommand
{
	public CMD16_QueryUserInfo()
	{
		super();
		CMDByte = Command;
	}
	
	public static final byte Command = 0x16;
	
	@Override
	public final byte[] toBytes()
	{
		// There is no JSON body, so ByteUtils.buildPacket is not used and the packet is a single
		// byte.
		return new byte[]
		{ CMDByte };
	}
	
	@Override
	public final ClientCommand fromBytes(byte[] data)
	{
		if (data == null) return null;
		CMDByte = data[0];
		return this;
	}
	
	@Override
	public String toString()
	{
		return "";
	}
	
}
