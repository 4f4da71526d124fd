/*
 * Reuses CMD26_AddNormalDevice's fields and behaviour, changing only the command byte to 0x28.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.object.device.NormalDevice;

public class CMD28_DelNormalDevice extends CMD26_AddNormalDevice {
	public static final byte Command = (byte) 0x28;

	public CMD28_DelNormalDevice() {
		super();
		// Assigned after super(), so this byte replaces whatever the parent constructor stored.
		CMDByte = Command;
	}

	public CMD28_DelNormalDevice(NormalDevice info) {
		super();
		CMDByte = Command;
		this.info = info;
	}	
	
	@Override
	public String toString() {
		return super.toString();
	}
	
}
