/*
 * Works like NormalDeviceResult but carries a list of NormalDevice entries as info. The list keeps
 * whatever order the caller built, since nothing here sorts it.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.device.NormalDevice;

import java.util.List;

public class NormalDeviceSortResult extends ServerResult {

	private static final long serialVersionUID = -7537279652933743332L;
	public List<NormalDevice> info;
	public NormalDeviceSortResult(){}
	public NormalDeviceSortResult(boolean result,List<NormalDevice> info){
		this.result = result;
		this.info = info;
	}
}
