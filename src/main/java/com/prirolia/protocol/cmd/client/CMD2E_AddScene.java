/*
 * Carries one SceneMode to add. The scene is serialized directly to JSON after the command byte
 * and is parsed back into a new SceneMode on the receiving side.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.SceneMode;

public class CMD2E_AddScene extends ClientCommand {

	public static final byte Command = 0x2E;

	public CMD2E_AddScene() {
		super();
		this.CMDByte = Command;
	}

	public CMD2E_AddScene(SceneMode scene) {
		super();
		this.CMDByte = Command;
		this.scene = scene;
	}

	public SceneMode scene;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();

		String json = gson.toJson(scene);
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

			// The parsed SceneMode replaces scene entirely; no field of an earlier scene survives.
			scene = gson.fromJson(json, SceneMode.class);
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("scene:").append(scene);
		return sb.toString();
	}
}
