/*
 * Converts a timer query for one device between its device ID and a byte message. The ID is
 * wrapped in a QueryDevice for JSON, and the reverse path parses the bytes after the command byte
 * back into a QueryDevice and copies devid out.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.QueryDevice;

public class CMD24_QueryTimer extends ClientCommand {
//	{
//	"devid":"Device ID"
//	}
	public static final byte Command = 0x24;

	public CMD24_QueryTimer() {
		super();
		this.CMDByte = Command;
	}

	public CMD24_QueryTimer(String devid) {
		super();
		this.CMDByte = Command;
		this.devid = devid;
	}

	public String devid;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();
		QueryDevice queryDevice = new QueryDevice(devid);

		String json = gson.toJson(queryDevice);
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// A null buffer gives null; otherwise this object is filled in and returned.
		ClientCommand cmd = this;
		if (null == data) {
			cmd = null;
		} else {
			// The first byte is copied into CMDByte as received and is not compared with Command,
			// so a buffer for another command is still parsed as a QueryDevice.
			this.CMDByte = data[0];
			String json = new String(data, 1, data.length - 1);
			if (LogUtil.debug(0)) {
				LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
			}
			Gson gson = ByteUtils.getGson();

			QueryDevice queryDevice = gson.fromJson(json, QueryDevice.class);
			devid = queryDevice.devid;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("devid:").append(devid);
		return sb.toString();
	}
}
