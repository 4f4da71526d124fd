/*
 * Describes one server entry with an int isp, an ip string and two int ports, aport and dport.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class Server extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public int isp;

	public String ip;

	public int aport;

	public int dport;

	@Override
	public String toString() {
		// A freshly created object prints as {isp:0, ip:null, aport:0, dport:0}.
		return "{isp:" + isp + ", ip:" + ip + ", aport:" + aport + ", dport:"
				+ dport + "}";
	}

}
