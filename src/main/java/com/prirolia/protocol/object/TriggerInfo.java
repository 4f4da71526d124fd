/*
 * Holds an int type, a double value, an enable flag and a Device action, all set by its only
 * constructor, and prints them without brackets.
 */
package com.prirolia.protocol.object;

import com.prirolia.protocol.object.device.Device;

public class TriggerInfo extends ProtocolObject {
	private static final long serialVersionUID = 3526378100746659567L;
	
	/**
	 * No no-argument constructor exists here, unlike TimerInfo or SceneMode, so every instance
	 * needs all four values up front.
	 */
	public TriggerInfo(int type, double value, boolean enable, Device action) {
	    this.type = type;
        this.value = value;
        this.enable = enable;
        this.action = action;
    }
	
	public int type;
    public double value;
    public boolean enable;
    public Device action;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("type:").append(type);
	    builder.append(", value:").append(value);
	    builder.append(", enable:").append(enable);
	    builder.append(", action:").append(action);
	    return builder.toString();
    }
}
