/*
 * A serializable holder of two public MAC strings, both null until assigned.
 */
package com.brasavik.util;

import java.io.Serializable;

public class DeviceInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String mac = null;
	
	public String readedMac = null;
}
