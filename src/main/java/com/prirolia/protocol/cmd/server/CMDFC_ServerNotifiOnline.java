/*
 * Server notice of devices that came online, reusing the all-device-list reply's deviceList field
 * under command byte -4.
 */
package com.prirolia.protocol.cmd.server;

import com.prirolia.protocol.object.device.Device;

import java.util.List;

public class CMDFC_ServerNotifiOnline extends
		CMD05_ServerRespondAllDeviceList {

	/**
	 * Java bytes are signed, so this is the value 252 read as unsigned.
	 */
	public static final byte Command = -4;

	public CMDFC_ServerNotifiOnline() {
		super();
		CMDByte = Command;
	}

	public CMDFC_ServerNotifiOnline(List<Device> deviceList) {
		super();
		this.CMDByte = Command;
		// The list reference is stored, not copied, so later changes by the caller show in this
		// message.
		this.deviceList = deviceList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Nothing else is appended, so the result equals the parent's text.
		sb.append(super.toString());

		return sb.toString();
	}
}
