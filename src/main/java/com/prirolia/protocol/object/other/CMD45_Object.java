/*
 * Carries a single boolean outcome. Unlike the CommandObject types, it holds no command code.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class CMD45_Object extends ProtocolObject {

	private static final long serialVersionUID = 259897290542303056L;

	public boolean result;

	public CMD45_Object(boolean result) {
		this.result = result;
	}
}
