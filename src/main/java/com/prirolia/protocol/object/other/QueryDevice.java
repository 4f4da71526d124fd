/*
 * Names one device by its devid, so it can be queried.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class QueryDevice extends ProtocolObject {

	private static final long serialVersionUID = -9137967911514205503L;

	public String devid;

	public QueryDevice() {
	}

	public QueryDevice(String devid) {
		this.devid = devid;
	}

	@Override
	public String toString() {
		// Prints only the id; an object built with the empty constructor prints devid:null.
		return "devid:" + devid;
	}

}
