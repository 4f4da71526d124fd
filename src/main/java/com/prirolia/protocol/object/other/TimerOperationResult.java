/*
 * Extends ServerResult with a TimerTask as schedinfo and a Device as ctrlinfo, so both travel with
 * the outcome flag.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.Device;

public class TimerOperationResult extends ServerResult {

	private static final long serialVersionUID = -2854588406434785893L;
	
	public TimerTask schedinfo;
	public Device ctrlinfo;
	
	public TimerOperationResult(){}
	public TimerOperationResult(boolean result,TimerTask schedinfo, Device ctrlinfo){
		// The result field is inherited from ServerResult; the constructor takes result first,
		// then schedinfo and ctrlinfo, matching the field order.
		this.result = result;
		this.schedinfo = schedinfo;
		this.ctrlinfo = ctrlinfo;
	}
	
	/**
	 * schedinfo and ctrlinfo may be null. result is not printed.
	 */
	@Override
	public String toString() {
		return "schedinfo:" + schedinfo + ", ctrlinfo:" + ctrlinfo;
	}

}
