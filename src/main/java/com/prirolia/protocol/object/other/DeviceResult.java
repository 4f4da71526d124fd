package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.device.Device;

/**
 * Reply that carries a device's info.
 */
public class DeviceResult extends ServerResult {

	private static final long serialVersionUID = 5048843984256709182L;

	public Device info;

	public DeviceResult() {
	}

	public DeviceResult(boolean result, Device status) {
		this.result = result;
		this.info = status;
	}

	/**
	 * info may be null here, in which case it is shown as null.
	 */
	@Override
	public String toString() {
		return super.toString() + ", info:" + info;
	}
}
