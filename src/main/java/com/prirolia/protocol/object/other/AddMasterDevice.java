/*
 * Holds what is needed to add a master device: a password, module MAC, name, place, group id and a
 * reqpass flag. The no-argument constructor leaves every field null or false; the other
 * constructor sets all six at once.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class AddMasterDevice extends ProtocolObject {

	private static final long serialVersionUID = 7485988411445653408L;

	public String pass; // 用户密码
	public String mac; // 模块MAC
	public String name; // 设备名称
	public String place; // 使用地点
	public String groupid;
	public boolean reqpass;

	public AddMasterDevice() {
	}

	public AddMasterDevice(String pass, String mac, String name, String place,
			boolean reqpass, String groupid) {
		this.pass = pass;
		this.mac = mac;
		this.name = name;
		this.place = place;
		this.reqpass = reqpass;
		this.groupid = groupid;
	}

	@Override
	public String toString() {
		// Prints every field as label:value pairs, the password among them. Null fields print as
		// null, and reqpass and groupid come last with their own spacing.
		return "pass:" + pass + ", mac:" + mac + ", name:" + name + ", place:"
				+ place + ", reqpass :" + reqpass + " ,groupid:" + groupid;
	}

}
