package com.prirolia.protocol.object.device;

/**
 * Data transfer device; its state is carried as a hex string in devdata.
 */
public class TranDevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public TranDevice(){
	}
	
	/**
	 * The power list is left null.
	 */
	public TranDevice(String id, String pid, String name, String place, boolean online, String devdata){
		// Passes null for the power list, so anything reading power from a transfer device must
		// allow null.
		super(id, pid, name, place, online, null);
		this.devdata = devdata;
	}
	
	/**
	 * Raw device data as a hex string.
	 */
	public String devdata;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", devdata:").append(devdata);
		return builder.toString();
	}
}
