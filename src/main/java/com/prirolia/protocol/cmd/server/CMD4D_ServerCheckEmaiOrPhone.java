/*
 * Server message under command byte 77 that carries a token and a query, reusing the
 * register-with-method result's fields and text form.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Query;

public class CMD4D_ServerCheckEmaiOrPhone extends
		CMD49_ServerRegisterWithMethodResult {
	public static final byte Command = 77;

	public CMD4D_ServerCheckEmaiOrPhone() {
		super();
		CMDByte = Command;
	}

	/**
	 * Token and query are stored as given, null included.
	 */
	public CMD4D_ServerCheckEmaiOrPhone(String token, Query query) {
		CMDByte = Command;
		this.token = token;
		this.query = query;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
