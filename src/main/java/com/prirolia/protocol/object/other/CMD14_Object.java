/*
 * Request payload with a changepass flag, the caller's old password and the new user info, all
 * fixed at construction.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.UserInfo;
import com.prirolia.protocol.object.ProtocolObject;

/**
 * 更改用户信息
 * 
 */
public class CMD14_Object extends ProtocolObject {

	private static final long serialVersionUID = -7526271817660081076L;

	public boolean changepass;
	public String oldpass;
	public UserInfo info;

	/**
	 * The newValue argument is stored in the info field.
	 */
	public CMD14_Object(boolean changepass, String oldpass, UserInfo newValue) {
		this.changepass = changepass;
		this.oldpass = oldpass;
		this.info = newValue;
	}
}
