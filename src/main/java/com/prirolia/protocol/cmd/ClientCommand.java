/*
 * Command subclass for the client side, whose overrides return the object itself typed as
 * ClientCommand.
 */
package com.prirolia.protocol.cmd;

/**
 * 和 ServerCommand 是相反协议.
 */
public class ClientCommand extends Command {

	/** 从一个byte数组中解析为一个Command对象. */
	@Override
	public ClientCommand fromBytes(byte[] bytes) {
		return this;
	}
	
	/** 初始化包头. */
	@Override
	final public ClientCommand initHeader(byte protocolVer, short serNum) {
		// Command fills in the header; returning this lets calls chain.
		super.initHeader(protocolVer, serNum);
		return this;
	}
}
