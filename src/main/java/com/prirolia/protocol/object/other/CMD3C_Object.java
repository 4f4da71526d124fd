/*
 * Command object that names one scene by its id, next to an unsigned command code in the range 0
 * to 255.
 */
package com.prirolia.protocol.object.other;

/**
 * CMD3C
 * 
 */
public class CMD3C_Object extends CommandObject {

	private static final long serialVersionUID = 1107632059877160882L;

	public String sceneid;

	public CMD3C_Object(byte CMDByte, String sceneid) {
		this.CMDByte = CMDByte & 0xff;
		this.sceneid = sceneid;
	}

}
