/*
 * Builds and reads the scene-list query, which has no payload: toBytes sends just the command byte
 * and fromBytes reads only byte 0.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.cmd.ClientCommand;

public class CMD34_QuerySceneList extends ClientCommand {
	public static final byte Command = 0x34;

	public CMD34_QuerySceneList() {
		super();
		this.CMDByte = Command;
	}

	@Override
	public final byte[] toBytes() {
		byte[] result = new byte[1];
		result[0] = CMDByte;
		return result;
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// Null input gives null; any bytes after the first are ignored.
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
