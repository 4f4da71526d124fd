/*
 * Timer-modify reply that reuses the add-timer reply's result flag, TimerTask and Device fields;
 * only command byte 0x21 tells it apart.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;

public class CMD21_ServerModifyTimerResult extends CMD19_ServerAddTimerResult {
	public static final byte Command = 0x21;

	public CMD21_ServerModifyTimerResult() {
		super.CMDByte = Command;
	}

	public CMD21_ServerModifyTimerResult(boolean result, TimerTask schedinfo,
			Device ctrlinfo) {
		super.CMDByte = Command;
		this.result = result;
		this.schedinfo = schedinfo;
		this.ctrlinfo = ctrlinfo;
	}

	@Override
	public String toString() {
		// Adds no text of its own, so any command byte in the output comes from the parent's
		// formatting.
		return super.toString();
	}
}
