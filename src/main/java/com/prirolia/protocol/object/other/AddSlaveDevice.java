/*
 * Carries the fields for adding a slave device. They are set only through the six-argument
 * constructor, because this class has no empty one.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class AddSlaveDevice extends ProtocolObject{

	private static final long serialVersionUID = 479417915278515731L;

	public String pass; // 用户密码
	public String sn; // 设备序列号
	public String pid;
	public String name; // 设备名称
	public String place; // 使用地点
	public String groupid;

	public AddSlaveDevice(String pass, String sn, String pid, String name,
			String place, String groupid) {
		this.pass = pass;
		this.sn = sn;
		this.pid = pid;
		this.name = name;
		this.place = place;
		this.groupid = groupid;
	}

	@Override
	public String toString() {
		// Builds a label:value string that leaves out place, and prints groupid right after its
		// label with no colon.
		return "pass:" + pass + ", sn:" + sn + ", pid:" + pid + ", name:"
				+ name + " ,groupid" + groupid;
	}

}
