package com.prirolia.server.protocol.base;

import com.prirolia.protocol.error.ProtocolException2;

/**
 * Base class for serial-numbered packets; it narrows init and parse to return SerialPacket so
 * calls can be chained.
 */
public abstract class SerialPacket extends BaseFrame
{
	@Override
	public final SerialPacket init(byte protocolVersion, byte[] serNo, byte[] checkSum) throws ProtocolException2
	{
		super.init(protocolVersion, serNo, checkSum);
		return this;
	}

	@Override
	public abstract SerialPacket parse(byte[] data) throws ProtocolException2;
}
