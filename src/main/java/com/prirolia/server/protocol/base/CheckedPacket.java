package com.prirolia.server.protocol.base;

import com.prirolia.protocol.error.ProtocolException2;

/**
 * Base class for checked packets; it narrows init and parse to return CheckedPacket so calls can
 * be chained.
 */
public abstract class CheckedPacket extends BaseFrame
{
	@Override
	public final CheckedPacket init(byte protocolVer, byte[] serNo, byte[] checkSum) throws ProtocolException2
	{
		super.init(protocolVer, serNo, checkSum);
		return this;
	}

	@Override
	public abstract CheckedPacket parse(byte[] data) throws ProtocolException2;
}
