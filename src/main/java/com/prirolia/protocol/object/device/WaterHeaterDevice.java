/*
 * Water heater record: it adds no fields to Device and only sets its type code.
 */
package com.prirolia.protocol.object.device;

/**
 * Water heater (type 23).
 * 
 *
 */
public class WaterHeaterDevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public WaterHeaterDevice(){
		this.type = DeviceTypeConst.TYPE_WATERHEATER;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
