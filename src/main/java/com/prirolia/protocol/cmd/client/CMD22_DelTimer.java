/*
 * Converts a delete-timer request between its schedule ID and a byte message. toBytes wraps
 * schedid in a DelTimer, turns that into JSON and hands it with the command byte to
 * ByteUtils.packJson. fromBytes reverses this by parsing everything after the first byte as a
 * DelTimer and copying schedid out.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.other.DelTimer;

public class CMD22_DelTimer extends ClientCommand {
//    {
//    	"schedid":"Schedule ID"
//    }
	public static final byte Command = 0x22;

	public CMD22_DelTimer() {
		super();
		this.CMDByte = Command;
	}

	public CMD22_DelTimer(String schedid) {
		super();
		this.CMDByte = Command;
		this.schedid = schedid;
	}

	public String schedid;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();
		DelTimer timer = new DelTimer(schedid);

		String json = gson.toJson(timer);
		// The debug check comes first, so the log text is only built when level 0 debugging is on.
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// Returns this same object with its fields overwritten, or null when data is null; a
		// zero-length array fails at data[0].
		ClientCommand cmd = this;
		if (null == data) {
			cmd = null;
		} else {
			this.CMDByte = data[0];
			// Everything after the first byte is decoded with the platform default charset.
			String json = new String(data, 1, data.length - 1);
			if (LogUtil.debug(0)) {
				LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
			}
			Gson gson = ByteUtils.getGson();

			DelTimer timer = gson.fromJson(json, DelTimer.class);
			schedid = timer.schedid;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("schedid:").append(schedid);
		return sb.toString();
	}
}
