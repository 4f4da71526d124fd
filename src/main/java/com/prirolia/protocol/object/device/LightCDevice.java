/*
 * Dimmable light record: the Device fields plus one brightness value, with the type code set on
 * construction.
 */
package com.prirolia.protocol.object.device;

/**
 * Dimmable light (type 4).
 * 
 *
 */
public class LightCDevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public LightCDevice(){
		this.type = DeviceTypeConst.TYPE_LIGHTC;
	}
	
	/**
	 * Brightness.
	 */
	public int light;
	
	@Override
	public String toString() {
		// Appends light after the base fields.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", light:").append(light);
		return builder.toString();
	}
}
