/*
 * Holds a code, a UserInfo and a token, set together by the constructor in the argument order
 * code, info, token, which matches the field order.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.UserInfo;
import com.prirolia.protocol.object.ProtocolObject;

public class CMD4A_Object extends ProtocolObject {

	private static final long serialVersionUID = 6992243674646162126L;

	public String code;
	public UserInfo info;
	public String token;

	public CMD4A_Object(String code, UserInfo info,String token) {
		this.code = code;
		this.info = info;
		this.token = token;
	}
}
