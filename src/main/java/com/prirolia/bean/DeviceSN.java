package com.prirolia.bean;

/**
 * A key of a lock (type 25): the "SN…" entries of the device's additional info.
 */
public class DeviceSN {
	/** Device id followed by the key, e.g. "A1SN2". */
	private String id;
	/**
	 * Held as given. Nothing here checks that id ends with it.
	 */
	private String sn;
	private String name;
	/**
	 * The lock's id. Per the id comment, id begins with it.
	 */
	private String device_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
}
