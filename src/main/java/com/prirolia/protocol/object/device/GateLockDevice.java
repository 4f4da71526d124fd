package com.prirolia.protocol.object.device;

/**
 * Gate lock (type 25). Extends LockDoorDevice, since the lock screens cast type 25 devices to
 * both classes.
 */
public class GateLockDevice extends LockDoorDevice {
	
	private static final long serialVersionUID = 1L;
	
	public GateLockDevice(){
		this.type = DeviceTypeConst.TYPE_GATE_LOCK;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
