/*
 * Plain holder for the six string fields of a registration query, filled field by field or through
 * the six-argument constructor, and printed by toString.
 */
package com.prirolia.protocol.object.device;

import com.prirolia.protocol.object.ProtocolObject;

/**
 * Registration query: user, email or phone, locale, the method used ("email" or "phone") and the
 * mobile provider.
 */
public class Query extends ProtocolObject {
	
	private static final long serialVersionUID = 1L;
	
	public Query(){
	}
	
	/**
	 * Arguments come in locale-first order, which differs from the user-first order toString
	 * prints; each is stored as given, with no check.
	 */
	public Query(String locale, String user, String email, String phone, String method, String provider){
		this.locale = locale;
		this.user = user;
		this.email = email;
		this.phone = phone;
		this.method = method;
		this.provider = provider;
	}
	
	public String locale;
	public String user;
	public String email;
	public String phone;
	public String method;
	public String provider;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("user:").append(user);
		builder.append(", email:").append(email);
		builder.append(", locale:").append(locale);
		builder.append(", phone:").append(phone);
		builder.append(", method:").append(method);
		builder.append(", provider:").append(provider);
		return builder.toString();
	}
}
