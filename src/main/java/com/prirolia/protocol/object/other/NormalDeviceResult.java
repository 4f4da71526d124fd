/*
 * Extends ServerResult with one NormalDevice, so the boolean result and the device travel
 * together. The empty constructor leaves info null and result false.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.device.NormalDevice;

public class NormalDeviceResult extends ServerResult {

	private static final long serialVersionUID = -8201580291559403622L;
	
	public NormalDevice info;

	public NormalDeviceResult(){}
	public NormalDeviceResult(boolean result,NormalDevice info){
		this.result = result;
		this.info = info;
	}

}
