/*
 * Carries one NormalDevice to add. The device is serialized directly as the JSON body after the
 * command byte and is parsed back into a new NormalDevice on receipt.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.NormalDevice;

public class CMD26_AddNormalDevice extends ClientCommand {

	public static final byte Command = 0x26;

	public CMD26_AddNormalDevice() {
		super();
		this.CMDByte = Command;
	}

	public CMD26_AddNormalDevice(NormalDevice info) {
		super();
		this.CMDByte = Command;
		this.info = info;
	}

	public NormalDevice info;				// Device information

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();

		String json = gson.toJson(info);
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// Null input yields null; otherwise byte 0 becomes CMDByte and the rest, decoded with the
		// default charset, is the JSON.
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
			// Gson builds a new NormalDevice from the JSON, so any object previously held in info
			// is dropped rather than updated.
			info = gson.fromJson(json, NormalDevice.class);
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("info:").append(info);
		return sb.toString();
	}
}
