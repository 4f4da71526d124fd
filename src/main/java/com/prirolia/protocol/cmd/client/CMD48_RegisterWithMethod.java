/*
 * Converts a registration request that names a delivery method between six strings and a byte
 * message. toBytes passes the fields to a Query in constructor order, and the Query's JSON follows
 * the command byte. fromBytes parses a Query from the remaining bytes and copies each field back
 * by name. The same Query type carries all six values in both directions.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.Query;

public class CMD48_RegisterWithMethod extends ClientCommand {
//    {
//    	"user":"User name",
//		"email":"User email",
//		"locale":"zh_CN",
//		"phone":"Phone number",
//		"method":"email / phone",
//		"provider":"Mobile Provider"
//    }

	public static final byte Command = 0x48;

	public CMD48_RegisterWithMethod() {
		super();
		this.CMDByte = Command;
	}

	/**
	 * Parameters run locale, user, email, phone, method, provider, the order the Query constructor
	 * gets in toBytes. All of them are Strings, so a swap still compiles and sends values in the
	 * wrong fields.
	 */
	public CMD48_RegisterWithMethod(String locale, String user, String email, String phone, String method,
			String provider) {
		super();
		this.CMDByte = Command;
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
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();
		Query query = new Query(locale, user, email, phone, method, provider);

		String json = gson.toJson(query);
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// Returns null for null input, otherwise this instance; a zero-length array fails at
		// data[0].
		ClientCommand cmd = this;
		if (null == data) {
			cmd = null;
		} else {
			this.CMDByte = data[0];
			String json = new String(data, 1, data.length - 1);
			if (LogUtil.debug(0)) {
				LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
			}
			Gson gson = ByteUtils.getGson();

			Query query = gson.fromJson(json, Query.class);
			// Fields are copied by name, so the order here can differ from the constructor without
			// effect.
			user = query.user;
			email = query.email;
			locale = query.locale;
			method = query.method;
			phone = query.phone;
			provider = query.provider;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The text lists user first, unlike the constructor order, and prints null for any unset
		// field.
		sb.append("user:").append(user);
		sb.append(", email:").append(email);
		sb.append(", locale:").append(locale);
		sb.append(", phone:").append(phone);
		sb.append(", method:").append(method);
		sb.append(", provider:").append(provider);
		return sb.toString();
	}
}
