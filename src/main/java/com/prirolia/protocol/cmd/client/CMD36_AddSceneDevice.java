/*
 * Carries a scene device together with a Device holding control information. toBytes combines the
 * two into one SceneDeviceInfo so they travel as a single JSON object after the command byte.
 * fromBytes parses that object and splits it back into scenedev and ctrlinfo.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

public class CMD36_AddSceneDevice extends ClientCommand {
	public static final byte Command = 0x36;

	public CMD36_AddSceneDevice() {
		super();
		this.CMDByte = Command;
	}

	/**
	 * Both arguments are stored as given, with no copy or check.
	 */
	public CMD36_AddSceneDevice(SceneDevice scenedev,Device ctrlinfo) {
		super();
		this.CMDByte = Command;
		this.scenedev = scenedev;
		this.ctrlinfo = ctrlinfo;
	}

	public SceneDevice scenedev;
	public Device ctrlinfo;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();
		// The JSON shape is that of SceneDeviceInfo, so a field renamed there changes what this
		// command sends and expects.
		SceneDeviceInfo scedev= new SceneDeviceInfo(scenedev, ctrlinfo);
		String json = gson.toJson(scedev);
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
			
			SceneDeviceInfo scedev = gson.fromJson(json, SceneDeviceInfo.class);
			this.scenedev = scedev.scenedev;
			this.ctrlinfo = scedev.ctrlinfo;
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("scenedev:").append(scenedev);
		sb.append(", ctrlinfo:").append(ctrlinfo);
		return sb.toString();
	}
}
