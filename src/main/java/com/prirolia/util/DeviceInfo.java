/*
 * Serializable holder of two MAC address strings, both null until assigned.
 */
package com.prirolia.util;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String mac = null; // 设备MAC地址

	public String readedMac = null; // 实际读取的MAC地址

}
