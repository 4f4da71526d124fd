/*
 * Holds a user name, an email address and a locale string, each stored unchanged from the
 * constructor arguments with no validation.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class CMD46_Object extends ProtocolObject {

	private static final long serialVersionUID = 579762787319258355L;

	public String user;
	public String email;
	public String locale;

	public CMD46_Object(String user, String email, String locale) {
		this.user = user;
		this.email = email;
		this.locale = locale;
	}
}
