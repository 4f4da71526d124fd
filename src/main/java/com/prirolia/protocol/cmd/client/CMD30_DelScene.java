/*
 * Carries one scene ID for a delete-scene request. Rather than building a separate payload object,
 * it serializes the command object itself through the encoder from ByteUtils.getExposeGson.
 * Reading goes back through the same encoder into a throwaway CMD30_DelScene, from which sceneid
 * is copied.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;

public class CMD30_DelScene extends ClientCommand {
//    {
//    	"sceneid":"Scene ID"
//    }
	public static final byte Command = 0x30;

	public CMD30_DelScene() {
		super();
		this.CMDByte = Command;
	}

	public CMD30_DelScene(String sceneid) {
		super();
		this.CMDByte = Command;
		this.sceneid = sceneid;
	}

	@Expose
	public String sceneid;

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

			// Gson always creates a new object instead of filling this one, so only sceneid is
			// taken from the parsed copy, and CMDByte keeps the value read from data[0].
			CMD30_DelScene cmd30_DelScene = gson.fromJson(json, CMD30_DelScene.class);
			this.sceneid = cmd30_DelScene.sceneid;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("sceneid:").append(sceneid);
		return sb.toString();
	}
}
