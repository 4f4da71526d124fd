/*
 * Command object that pairs an unsigned command code with a list of scene device entries. A null
 * list is stored as null, since the constructor does no checks.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.SceneDeviceInfo;

import java.util.List;

/**
 * CMD3D
 * 
 */
public class CMD3D_Object extends CommandObject {

	private static final long serialVersionUID = 685856621627718019L;
	public List<SceneDeviceInfo> sceneDeviceList;

	public CMD3D_Object(byte CMDByte, List<SceneDeviceInfo> sceneDeviceList) {
		this.CMDByte = CMDByte & 0xff;
		this.sceneDeviceList = sceneDeviceList;
	}

}
