/*
 * Holds a token, a name, a code and a new password.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class CMD50_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public String code;
	public String token;
	public String name;
	public String newpass;

	/**
	 * Arguments come in the order token, name, code, newpass, which differs from the order the
	 * fields are declared in.
	 */
	public CMD50_Object(String token,String name,String code,String newpass) {
		this.code = code;
		this.token = token;
		this.name = name;
		this.newpass = newpass;
	}
}
