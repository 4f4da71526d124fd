/*
 * Extends SceneDeviceInfo rather than ServerResult, so it declares its own result flag beside the
 * fields it inherits.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

public class SceneDeviceInfoResult extends SceneDeviceInfo {

	private static final long serialVersionUID = -4566426896855607606L;
	public boolean result;
	
	public SceneDeviceInfoResult(){}
	public SceneDeviceInfoResult(boolean result,SceneDevice scenedev, Device ctrlinfo){
		// scenedev and ctrlinfo are inherited from SceneDeviceInfo, and the constructor fills them
		// together with result.
		this.result = result;
		this.ctrlinfo = ctrlinfo;
		this.scenedev = scenedev;
	}

}
