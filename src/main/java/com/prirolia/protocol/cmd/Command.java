/*
 * Holds what every protocol command shares: a command byte, plus a serial number and a protocol
 * version that initHeader or the chainable setters fill. The base toBytes emits only the command
 * byte, and the base fromBytes leaves the object unchanged.
 */
package com.prirolia.protocol.cmd;

public class Command
{
	
	public static final byte Command = 0x00;
	
	private short SerNum = 0;
	
	private byte protocolVer = 0;
	
	public byte CMDByte = 0;
	
	public Command()
	{
		super();
	}
	
	public Command fromBytes(byte[] data)
	{
		return this;
	}
	
	public byte[] toBytes()
	{
		return new byte[]
		{ CMDByte };
	}
	
	public final byte getProtocolVer()
	{
		return this.protocolVer;
	}
	
	public final void setProtocolVer(byte protocolVer)
	{
		this.protocolVer = protocolVer;
	}
	
	/**
	 * Sets both header fields in one call and returns this for chaining. Neither field is written
	 * by the base toBytes.
	 */
	public Command initHeader(byte ProtocolVer, short SerNum)
	{
		this.protocolVer = ProtocolVer;
		this.SerNum = SerNum;
		return this;
	}
	
	public final short getSerNum()
	{
		return SerNum;
	}
	
	public final Command setSerNum(short serNum)
	{
		SerNum = serNum;
		return this;
	}
	
}
