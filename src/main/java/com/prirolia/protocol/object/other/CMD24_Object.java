/*
 * Command object holding an unsigned command code and a device id string; negative bytes become
 * 128 to 255.
 */
package com.prirolia.protocol.object.other;

/**
 * CMD24
 * 
 */
public class CMD24_Object extends CommandObject {

	private static final long serialVersionUID = 3409439706020514442L;

	public String devid;

	public CMD24_Object(byte CMDByte, String devid) {
		this.CMDByte = CMDByte & 0xff;
		this.devid = devid;
	}

}
