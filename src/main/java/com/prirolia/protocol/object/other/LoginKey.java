/*
 * Holds a key, an ip, an isvalid flag and a list of Server entries.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

import java.util.List;

public class LoginKey extends ProtocolObject {

	private static final long serialVersionUID = -2493712108340538903L;
	
	public String key;
	public String ip;
	public boolean isvalid;
	public List<Server> servers;
	
	public LoginKey(){}
	
	public LoginKey(String key , String ip , boolean isvalid , List<Server> servers){
		this.key = key;
		this.ip = ip;
		this.isvalid = isvalid;
		this.servers = servers;
	}

	@Override
	public String toString() {
		// Prints servers through List.toString inside extra brackets, so two entries show as
		// [[{...}, {...}]]. The isvalid value appears last, with no label.
		return "key:" + key + ", ip:" + ip
				+ ", servers:[" + servers + "], " + isvalid
				;
	}

}
