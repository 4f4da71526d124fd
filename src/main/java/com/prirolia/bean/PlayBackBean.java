package com.prirolia.bean;

/**
 * A recording on a camera's TF card.
 */
public class PlayBackBean {
	private String did;
	/**
	 * The text TFVideoAdapter shows on each row.
	 */
	private String path;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
