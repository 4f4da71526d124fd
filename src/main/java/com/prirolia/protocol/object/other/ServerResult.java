/*
 * Base for the result types; it holds the boolean outcome and prints it.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class ServerResult extends ProtocolObject {

	private static final long serialVersionUID = 2124624475424898871L;

	public boolean result;

	public ServerResult() {
	}

	public ServerResult(boolean result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// Subclasses such as DeviceResult build on this text by calling super.toString().
		return "result:" + result;
	}
}
