/*
 * Plain holder of a device's fields, all strings, set once by the constructor and public for
 * direct reads and writes.
 */
package com.prirolia.bean;

/** A device as saved through a Request ("deviceController"/"saveDevice"). */
public class Device {

	public String pid, id, sn, name, pwd, place, subtype, type;

	public Device(String pid, String id, String sn, String name, String pwd, String place, String subtype,
			String type) {
		this.pid = pid;
		this.id = id;
		this.sn = sn;
		this.name = name;
		this.pwd = pwd;
		this.place = place;
		this.subtype = subtype;
		this.type = type;
	}
}
