/*
 * Reuses CMD30_DelScene's fields and behaviour, changing only the command byte to 0x3C.
 */
package com.prirolia.protocol.cmd.client;

public class CMD3C_QuerySceneModeDevices extends CMD30_DelScene {
	public static final byte Command = (byte) 0x3C;

	public CMD3C_QuerySceneModeDevices() {
		super();
		CMDByte = Command;
	}

	public CMD3C_QuerySceneModeDevices(String sceneid) {
		super();
		CMDByte = Command;
		// Stored in the inherited field as given, so a null or empty id is kept unchanged.
		this.sceneid = sceneid;
	}	
	
	@Override
	public String toString() {
		return super.toString();
	}
	
}
