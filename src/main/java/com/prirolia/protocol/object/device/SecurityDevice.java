/*
 * A TranDevice whose constructor sets type to 0x16, which is 22, the same value as
 * TYPE_SMOKEDETECTOR.
 */
package com.prirolia.protocol.object.device;

/**
 * 安防设备
 * 
 *
 */
public class SecurityDevice extends TranDevice {
	
	private static final long serialVersionUID = 1L;
	
	public SecurityDevice(){
		this.type = 0x16;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
