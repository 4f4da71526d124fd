package com.prirolia.protocol.object.device;

import com.prirolia.protocol.object.ProtocolObject;

/**
 * Common device entry: a device id with its place in the common devices list.
 */
public class NormalDevice extends ProtocolObject {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fields are public and set directly; devid stays null and order 0 until then.
	 */
	public NormalDevice(){
	}
	
	public String devid;
	public int order;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("devid:").append(devid);
		builder.append(", order:").append(order);
		return builder.toString();
	}
}
