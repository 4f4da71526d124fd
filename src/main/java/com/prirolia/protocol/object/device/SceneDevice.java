package com.prirolia.protocol.object.device;

import com.prirolia.protocol.object.ProtocolObject;

/**
 * Entry of a device in a scene; the device state itself travels beside it as ctrlinfo.
 */
public class SceneDevice extends ProtocolObject {
	
	private static final long serialVersionUID = 1L;
	
	public SceneDevice(){
	}
	
	public SceneDevice(String sceneid, boolean enabled){
		this.sceneid = sceneid;
		this.enabled = enabled;
	}
	
	public String sceneid;
	/**
	 * With the no-argument constructor, enabled starts false and sceneid null.
	 */
	public boolean enabled;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Wrapped in parentheses so entries stay apart when a list of them is printed.
		builder.append("(");
		builder.append("sceneid:").append(sceneid);
		builder.append(", enabled:").append(enabled);
		builder.append(")");
		return builder.toString();
	}
}
