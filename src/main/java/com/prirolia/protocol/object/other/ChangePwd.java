package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.UserInfo;
import com.prirolia.protocol.object.ProtocolObject;

/**
 * 找回密码
 */
public class ChangePwd extends ProtocolObject {

	/**
	 * Unlike the other types, this one keeps its state private and exposes it only through getters
	 * and setters.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The verification code sent with the user info.
	 */
	private String valicode;
	private UserInfo userInfo;

	/**
	 * @return the valicode
	 */
	public String getValicode() {
		return valicode;
	}

	/**
	 * @param valicode
	 *            the valicode to set
	 */
	public void setValicode(String valicode) {
		this.valicode = valicode;
	}

	/**
	 * @return the userInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * @param userInfo
	 *            the userInfo to set
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
