/*
 * Command object that carries only a command code, kept unsigned, so byte 0x84 is stored as 132.
 */
package com.prirolia.protocol.object.other;

public class CMD04_Object extends CommandObject {

	private static final long serialVersionUID = 4330290345655471755L;

	public CMD04_Object(byte CMDByte) {
		this.CMDByte = CMDByte & 0xff;
	}

}
