/*
 * Sends an ordered list of NormalDevice objects as one JSON array after the command byte, and
 * decodes such an array back into devices. A JSON array keeps element order, so the sequence in
 * devices is exactly what the receiver gets.
 */
package com.prirolia.protocol.cmd.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.device.NormalDevice;

import java.util.ArrayList;
import java.util.List;

public class CMD2A_SortNormalDevice extends ClientCommand {

	public static final byte Command = 0x2A;

	/**
	 * Only this constructor starts devices as an empty list. The other one stores the caller's
	 * list itself, so later changes to that list show up in the next toBytes.
	 */
	public CMD2A_SortNormalDevice() {
		super();
		this.CMDByte = Command;
		devices = new ArrayList<NormalDevice>();
	}

	public CMD2A_SortNormalDevice(List<NormalDevice> devices) {
		super();
		this.CMDByte = Command;
		this.devices = devices;
	}

	public List<NormalDevice> devices;

	@Override
	public final byte[] toBytes() {
		Gson gson = ByteUtils.getGson();

		String json = gson.toJson(devices);
		if (LogUtil.debug(0)) {
			LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
		}
		return ByteUtils.packJson(CMDByte, json);
	}

	@Override
	public final ClientCommand fromBytes(byte[] data) {
		// Null input gives null; otherwise this instance is returned with devices replaced, not
		// appended to.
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

			// The TypeToken keeps the element type NormalDevice, which a plain List class would
			// lose to erasure, so Gson builds NormalDevice elements.
			devices = gson.fromJson(json, new TypeToken<List<NormalDevice>>() {
			}.getType());
		}

		return cmd;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("devices:").append(devices);
		return sb.toString();
	}
}
