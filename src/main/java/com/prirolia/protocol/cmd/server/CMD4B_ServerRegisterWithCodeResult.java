/*
 * Server reply to a register-with-code request, reusing the login reply's result flag and user
 * info under command byte 75.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.UserInfo;

public class CMD4B_ServerRegisterWithCodeResult extends CMD03_ServerLoginRespond {
	public static final byte Command = 75;

	public CMD4B_ServerRegisterWithCodeResult() {
		// Set after the implicit super() call, so this value wins over any set by the parent
		// constructor.
		CMDByte = Command;
	}

	public CMD4B_ServerRegisterWithCodeResult(boolean statusResult,
			UserInfo userInfo) {
		this.CMDByte = Command;
		this.result = statusResult;
		this.info = userInfo;
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
}
