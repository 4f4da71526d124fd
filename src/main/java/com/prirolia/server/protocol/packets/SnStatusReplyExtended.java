/*
 * Has the same wire layout as SnStatusReply, but writes command 11 as the first byte because the
 * constructor overwrites cmdType after super() sets 10.
 */
package com.prirolia.server.protocol.packets;

public final class SnStatusReplyExtended extends SnStatusReply {
	
	public static final byte EXTENDED_COMMAND = 11;
	
	// 构造函数
	
	public SnStatusReplyExtended() {
		super();
		this.cmdType = EXTENDED_COMMAND;
	}
	
	public SnStatusReplyExtended(byte[] sn, byte onLine, byte[] status) {
		this();
		this.sn = sn;
		this.onLine = onLine;
		this.status = status;
	}
	
}
