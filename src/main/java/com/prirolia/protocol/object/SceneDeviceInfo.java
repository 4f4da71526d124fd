/*
 * Pairs a SceneDevice, scenedev, with a Device, ctrlinfo; the no-argument constructor leaves both
 * null. toString prints each through its own toString inside parentheses, with a null field shown
 * as null.
 */
package com.prirolia.protocol.object;

import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.SceneDevice;

public class SceneDeviceInfo extends ProtocolObject {
	private static final long serialVersionUID = 3797156345538526847L;
	
	public SceneDeviceInfo() { }
	
	public SceneDeviceInfo(SceneDevice scenedev, Device ctrlinfo) {
		this.scenedev = scenedev;
	    this.ctrlinfo = ctrlinfo;
    }

	public SceneDevice scenedev;
	public Device ctrlinfo;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("(");
	    builder.append("scenedev:").append(scenedev);
	    builder.append(", ctrlinfo:").append(ctrlinfo);
	    builder.append(")");
	    return builder.toString();
    }
    
    
}
