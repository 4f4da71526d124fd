package com.prirolia.protocol.object.device;

/**
 * RGB light, used for types 6, 11, 12 and 15. Power entry of way 0 is the white part, way 1 the RGB
 * part.
 */
public class LightRGBDevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * No-argument constructor: every white and RGB field starts at 0 until set.
	 */
	public LightRGBDevice(){
	}
	
	/**
	 * Online and power are left unset.
	 */
	public LightRGBDevice(String id, String pid, String name, String place, int type){
		this.id = id;
		this.pid = pid;
		this.name = name;
		this.place = place;
		this.type = type;
	}
	
	/**
	 * White part: brightness and colour temperature.
	 */
	public int brightness1;
	public int colortemp;
	/**
	 * RGB part: brightness, colour, effect mode and its speed.
	 */
	public int brightness2;
	public int r;
	public int g;
	public int b;
	public int mode;
	public int freq;
	public int reserve;
	
	@Override
	public String toString() {
		// Starts from Device's own text, so the common fields print first and the light's fields
		// follow.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", brightness1:").append(brightness1);
		builder.append(", colortemp:").append(colortemp);
		builder.append(", brightness2:").append(brightness2);
		builder.append(", r:").append(r);
		builder.append(", g:").append(g);
		builder.append(", b:").append(b);
		builder.append(", mode:").append(mode);
		builder.append(", freq:").append(freq);
		builder.append(", reserve:").append(reserve);
		return builder.toString();
	}
}
