package com.prirolia.protocol.object.device;

import com.prirolia.protocol.history.object.SafeKindInfo;

import java.util.List;

/**
 * Door lock (type 21).
 * 
 *
 */
public class LockDoorDevice extends TranDevice {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The type is fixed here, so even an empty lock already reports itself as type 21.
	 */
	public LockDoorDevice(){
		this.type = DeviceTypeConst.TYPE_LOCKDOOR;
	}
	
	/**
	 * Alarm time windows; null when none were sent.
	 */
	public List<AlarmConfig> alarmconfig;
	/**
	 * Last action of the lock; status 0x8080 (32896) means open.
	 */
	public SafeKindInfo actinfo;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		// A null alarmconfig or actinfo prints as "null" rather than failing.
		builder.append(", alarmconfig:").append(alarmconfig);
		builder.append(", actinfo:").append(actinfo);
		return builder.toString();
	}
}
