/*
 * Server reply to a password change by code, reusing the login reply's result flag and user info
 * under command byte 81.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.UserInfo;

public class CMD51_ServerModifyPassWithCodeResult extends
		CMD03_ServerLoginRespond {
	public static final byte Command = 81;

	public CMD51_ServerModifyPassWithCodeResult() {
		CMDByte = Command;
	}

	public CMD51_ServerModifyPassWithCodeResult(boolean result, UserInfo userInfo) {
		CMDByte = Command;
		this.result = result;
		this.info = userInfo;
	}

	/**
	 * Delegates wholly to the parent's text form.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
