/*
 * White light record with brightness, colour temperature and mode on top of the Device fields;
 * both constructors end with its type code set.
 */
package com.prirolia.protocol.object.device;

/**
 * White light with colour temperature (type 13).
 * 
 *
 */
public class LightCWDevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public LightCWDevice(){
		this.type = DeviceTypeConst.TYPE_LIGHTCW;
	}
	
	/**
	 * Online and power are left unset.
	 */
	public LightCWDevice(String id, String pid, String name, String place){
		// Calls the no-argument constructor first, so type is set before the given fields are
		// stored.
		this();
		this.id = id;
		this.pid = pid;
		this.name = name;
		this.place = place;
	}
	
	public int brightness;
	public int colortemp;
	public int mode;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", brightness:").append(brightness);
		builder.append(", colortemp:").append(colortemp);
		builder.append(", mode:").append(mode);
		return builder.toString();
	}
}
