/*
 * Reuses CMD36_AddSceneDevice's fields and behaviour, changing only the command byte to 0x3A; each
 * constructor sets it after super() so it replaces the parent's value.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

public class CMD3A_ModifySceneDevice extends CMD36_AddSceneDevice {
	public static final byte Command = (byte) 0x3A;

	public CMD3A_ModifySceneDevice() {
		super();
		CMDByte = Command;
	}

	public CMD3A_ModifySceneDevice(SceneDevice scenedev, Device ctrlinfo) {
		super();
		CMDByte = Command;
		// Both arguments go into inherited fields and are stored as given, without null checks.
		this.scenedev = scenedev;
		this.ctrlinfo = ctrlinfo;
	}	
	
	@Override
	public String toString() {
		return super.toString();
	}
	
}
