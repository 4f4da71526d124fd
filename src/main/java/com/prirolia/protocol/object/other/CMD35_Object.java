/*
 * Command object that pairs an unsigned command code with a list of scene modes. It keeps the
 * caller's own list instance.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.SceneMode;

import java.util.List;

/**
 * CMD35
 * 
 */
public class CMD35_Object extends CommandObject {

	private static final long serialVersionUID = 5819667638429924505L;
	public List<SceneMode> sceneList;

	public CMD35_Object(byte CMDByte, List<SceneMode> sceneList) {
		this.CMDByte = CMDByte & 0xff;
		this.sceneList = sceneList;
	}

}
