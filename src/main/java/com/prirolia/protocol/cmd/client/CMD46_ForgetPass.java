/*
 * Converts a forgotten-password request between three strings (user, email and locale) and a byte
 * message. toBytes packs them into a CMD46_Object, whose JSON follows the command byte. fromBytes
 * parses that JSON back into a CMD46_Object and copies the three values out.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.CMD46_Object;

public class CMD46_ForgetPass extends ClientCommand {
//    {
//    	"user":"User name",
//    	"email":"User email",
//    	"locale":"en_US/zh_CN..."
//    }

	public static final byte Command = 0x46;

	public CMD46_ForgetPass() {
		super();
		this.CMDByte = Command;
	}

	/**
	 * All three parameters are Strings, so the compiler cannot catch a swapped argument; the order
	 * here matches the CMD46_Object constructor call in toBytes.
	 */
	public CMD46_ForgetPass(String user, String email, String locale) {
		super();
		this.CMDByte = Command;
		this.user = user;
		this.email = email;
		this.locale = locale;
	}

	public String user;
	public String email;
	public String locale;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();
		CMD46_Object object = new CMD46_Object(user, email, locale);

		String json = gson.toJson(object);
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// A null buffer gives null; otherwise byte 0 becomes CMDByte and the rest, decoded with
		// the default charset, is the JSON.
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

			// Each field is overwritten from the parsed object, so nothing set before decoding is
			// kept.
			CMD46_Object object = gson.fromJson(json, CMD46_Object.class);
			user = object.user;
			email = object.email;
			locale = object.locale;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("user:").append(user);
		sb.append(", email:").append(email);
		sb.append(", locale:").append(locale);
		return sb.toString();
	}
}
