/*
 * Carries the id of a device to delete and a force flag as a ProtocolObject, built with both or
 * left empty.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class DeleteDevice extends ProtocolObject {

	private static final long serialVersionUID = -9137967911514205503L;

	public DeleteDevice(String devid, boolean force) {
		super();
		this.devid = devid;
		this.force = force;
	}

	public DeleteDevice() {
	}

	public String devid;

	public boolean force;

	@Override
	public String toString() {
		// Only devid is printed, so the force flag never shows in this text.
		return new StringBuilder("devid:").append(devid).toString();
	}
}
