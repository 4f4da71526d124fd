/*
 * Sends an ordered list of SceneMode objects as a JSON array after the command byte and restores
 * that list on receipt. Element order in sceneModes is kept through the array.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.SceneMode;

import java.util.List;

public class CMD44_SortSceneMode extends ClientCommand {

	public static final byte Command = 0x44;

	/**
	 * This constructor leaves sceneModes null; only the list constructor, fromBytes or direct
	 * assignment fills it.
	 */
	public CMD44_SortSceneMode() {
		super();
		this.CMDByte = Command;
	}

	public CMD44_SortSceneMode(List<SceneMode> sceneModes) {
		super();
		this.CMDByte = Command;
		this.sceneModes = sceneModes;
	}

	public List<SceneMode> sceneModes;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();

		String json = gson.toJson(sceneModes);
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// Null input gives null; otherwise sceneModes is replaced by the parsed list.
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

			// The TypeToken carries List<SceneMode>, so Gson creates SceneMode elements instead of
			// generic maps.
			sceneModes = gson.fromJson(json, new TypeToken<List<SceneMode>>() {
			}.getType());
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("sceneModes:").append(sceneModes);
		return sb.toString();
	}
}
