package com.prirolia.protocol.object.device;

/**
 * Air conditioner of type 5.
 * 
 *
 */
public class AirType5Device extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public AirType5Device(){
		this.type = DeviceTypeConst.TYPE_AIRCONDITION;
	}
	
	public int mode;
	/**
	 * Set temperature step; the shown value is temp + 16.
	 */
	public int temp;
	public int speed;
	/**
	 * Automatic (left/right) and manual (up/down) swing direction.
	 */
	public int adirect;
	public int mdirect;
	public int roomtemp;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", mode:").append(mode);
		builder.append(", temp:").append(temp);
		builder.append(", speed:").append(speed);
		builder.append(", adirect:").append(adirect);
		builder.append(", mdirect:").append(mdirect);
		builder.append(", roomtemp:").append(roomtemp);
		return builder.toString();
	}
}
