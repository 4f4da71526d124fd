/*
 * Base for the CMD command objects; it holds a public int command code.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class CommandObject extends ProtocolObject {

	private static final long serialVersionUID = 8885413310584601885L;

	public int CMDByte;

	public CommandObject() {

	}

	/**
	 * Stores the value as given, whereas the byte-taking subclasses here assign the masked byte
	 * and so stay within 0 to 255.
	 */
	public CommandObject(int CMDByte) {
		this.CMDByte = CMDByte;
	}
}
