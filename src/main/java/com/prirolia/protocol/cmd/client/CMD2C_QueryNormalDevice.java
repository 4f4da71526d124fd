/*
 * Builds and reads a query command that has no payload: the message is the single command byte,
 * and decoding only copies that first byte.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.cmd.ClientCommand;

public class CMD2C_QueryNormalDevice extends ClientCommand {
	
	public static final byte Command = 0x2C;

	public CMD2C_QueryNormalDevice() {
		super();
		this.CMDByte = Command;
	}

	@Override
	public final byte[] toBytes() {
		// One byte and no JSON, so ByteUtils packing is not involved.
		byte[] result = new byte[1];
		result[0] = CMDByte;
		return result;
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		ClientCommand cmd = this;
		if (null == data) {
			cmd = null;
		} else {
			this.CMDByte = data[0];
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}
}
