package com.prirolia.bean;

/**
 * One user of a gate lock as the admin list shows it: the user number, its name, the credential
 * type ("PW", "FP", "IC", "RM", "DN") and the additional-info entry it was read from.
 */
public class LockAdmin {
	/**
	 * The user number, the fourth "_" part of the entry's key.
	 */
	private String ID;
	private String name;
	private String type;
	/**
	 * The entry this user was read from. It is kept with the user so the entry can be reached
	 * again from the list.
	 */
	private DeviceSNID deviceSNID;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DeviceSNID getDeviceSNID() {
		return deviceSNID;
	}

	public void setDeviceSNID(DeviceSNID deviceSNID) {
		this.deviceSNID = deviceSNID;
	}
}
