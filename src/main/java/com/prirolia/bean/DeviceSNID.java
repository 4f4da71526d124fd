package com.prirolia.bean;

/**
 * A user id of a lock (type 25): the "ID…" entries of the device's additional info. The key is
 * split on "_" by its readers, the third part the type and the fourth the user number.
 */
public class DeviceSNID {
	/** Device id followed by the key. */
	private String id;
	/**
	 * The key alone. Its readers split it on "_" and take the third part as the type and the
	 * fourth as the user number.
	 */
	private String snId;
	private String name;
	/**
	 * The lock's id, which id begins with.
	 */
	private String device_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSnId() {
		return snId;
	}

	public void setSnId(String snId) {
		this.snId = snId;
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
