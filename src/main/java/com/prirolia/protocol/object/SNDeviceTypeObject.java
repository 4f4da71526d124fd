/*
 * Holds two ints, deviceType and subType; the no-argument constructor leaves both 0, and toString
 * prints them in parentheses, for example (deviceType:1, subType:2).
 */
package com.prirolia.protocol.object;

public class SNDeviceTypeObject extends ProtocolObject {
	private static final long serialVersionUID = -7471744671283527633L;
	
	public SNDeviceTypeObject() { }
	
	public SNDeviceTypeObject(int deviceType, int subType) {
	    this.deviceType = deviceType;
	    this.subType = subType;
    }

    public int deviceType;
    public int subType;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("(");
	    builder.append("deviceType:").append(deviceType);
	    builder.append(", subType:").append(subType);
	    builder.append(")");
	    return builder.toString();
    }
}
