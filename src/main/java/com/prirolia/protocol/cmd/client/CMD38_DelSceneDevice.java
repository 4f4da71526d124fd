/*
 * Carries a scene ID and a device ID for removing a device from a scene. It serializes the command
 * object itself with the encoder from ByteUtils.getExposeGson; sceneid and devid are the two
 * fields marked @Expose. Decoding parses a separate instance and copies both IDs over.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;

public class CMD38_DelSceneDevice extends ClientCommand {
//    {
//    	"sceneid":"Scene ID",
//    	"devid":"Device ID"
//    }

	public static final byte Command = 0x38;

	public CMD38_DelSceneDevice() {
		super();
		this.CMDByte = Command;
	}

	public CMD38_DelSceneDevice(String sceneid,String devid) {
		super();
		this.CMDByte = Command;
		this.sceneid = sceneid;
		this.devid = devid;
	}

	@Expose
	public String sceneid;
	@Expose
	public String devid;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getExposeGson();

		String json = gson.toJson(this);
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
			Gson gson = ByteUtils.getExposeGson();

			// Gson makes a new instance, so the two IDs are copied from it into this one, and
			// CMDByte stays as read from byte 0.
			CMD38_DelSceneDevice delSceneDevice = gson.fromJson(json, CMD38_DelSceneDevice.class);
			this.sceneid = delSceneDevice.sceneid;
			this.devid = delSceneDevice.devid;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("sceneid:").append(sceneid).append(", devid:").append(devid);
		return sb.toString();
	}
}
