/*
 * Builds a message that carries the same locale, user, email, phone and method fields as its
 * parent but is tagged with command byte 0x4C.
 */
package com.prirolia.protocol.cmd.client;

/**
 * 唯一用户名验证
 */
public class CMD4C_CheckEmailOrPhone extends CMD48_RegisterWithMethod {
	/**
	 * 命令字
	 */
	public static final byte Command = 0x4C;

	public CMD4C_CheckEmailOrPhone() {
		this.CMDByte = Command;
	}

	public CMD4C_CheckEmailOrPhone(String locale, String user, String email, String phone, String method) {
		// Setting CMDByte after the parent constructor runs replaces any value the parent set.
		this.CMDByte = Command;

		this.locale = locale;
		this.user = user;
		this.email = email;
		this.phone = phone;
		this.method = method;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		return sb.toString();
	}
}
