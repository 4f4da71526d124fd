package com.prirolia.bean;

/** Links a user to a device, saved through a Request ("userDeviceController"/"saveUserDevice"). */
public class UserDevice {

	/**
	 * Both ids are kept as given. Nothing checks that the user or the device exists.
	 */
	public String userId, deviceId;

	public UserDevice(String userId, String deviceId) {
		this.userId = userId;
		this.deviceId = deviceId;
	}
}
