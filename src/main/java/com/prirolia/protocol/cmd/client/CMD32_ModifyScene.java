/*
 * Reuses CMD2E_AddScene's fields and behaviour, changing only the command byte to 0x32.
 */
package com.prirolia.protocol.cmd.client;

import com.prirolia.protocol.object.SceneMode;

public class CMD32_ModifyScene extends CMD2E_AddScene {
	public static final byte Command = (byte) 0x32;

	public CMD32_ModifyScene() {
		super();
		CMDByte = Command;
	}

	public CMD32_ModifyScene(SceneMode scene) {
		super();
		CMDByte = Command;
		this.scene = scene;
	}	
	
	@Override
	public String toString() {
		return super.toString();
	}
	
}
