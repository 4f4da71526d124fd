/*
 * Holds a code string and a token string, which the constructor takes in that order.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

/**
 * 请求验证码发送
 */
public class CMD4E_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;

	public String code;
	public String token;

	public CMD4E_Object(String code,String token) {
		this.code = code;
		this.token = token;
	}
}
