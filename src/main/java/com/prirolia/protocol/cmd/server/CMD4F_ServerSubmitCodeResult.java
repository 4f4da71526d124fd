/*
 * Server reply to a submitted code, reusing the login reply's result flag and user info under
 * command byte 79.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.UserInfo;

public class CMD4F_ServerSubmitCodeResult extends CMD03_ServerLoginRespond {

	public static final byte Command = 79;

	public CMD4F_ServerSubmitCodeResult() {
		super();
		CMDByte = Command;
	}

	public CMD4F_ServerSubmitCodeResult(boolean result, UserInfo userInfo) {
		CMDByte = Command;
		this.result = result;
		this.info = userInfo;
	}

	/**
	 * Only delegates, so the text form is whatever the parent prints.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}
