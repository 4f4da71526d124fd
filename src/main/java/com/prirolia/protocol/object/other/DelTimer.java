/*
 * Identifies one timer entry by its schedid string. The no-argument constructor leaves schedid
 * null, to be assigned later.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class DelTimer extends ProtocolObject {

	private static final long serialVersionUID = 8748116963656367738L;
	
	public String schedid;
	
	public DelTimer() {
	}

	public DelTimer(String schedid) {
		this.schedid = schedid;
	}
}
