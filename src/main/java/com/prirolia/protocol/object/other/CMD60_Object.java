/*
 * Holds an int mask and an sn string, both passed straight through the constructor without checks.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class CMD60_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;
	
	public int mask;
	public String sn;

	public CMD60_Object(int mask,String sn) {
		this.mask = mask;
		this.sn = sn;
	}

}
