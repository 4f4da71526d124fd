package com.prirolia.bean;

/**
 * A preset position of a camera, as kept in CameraPlaceTable.
 */
public class PlaceholderBean {
	private String id;
	/** Whether a position is stored in this slot. */
	private boolean isset;
	/** Camera uid. */
	private String str_uid;
	private int num;
	private int place;
	/** Snapshot of the position; null when none. */
	private String img_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Named after the field, so bean introspection reports the property as "isset".
	 */
	public boolean isIsset() {
		return isset;
	}

	public void setIsset(boolean isset) {
		this.isset = isset;
	}

	public String getStr_uid() {
		return str_uid;
	}

	public void setStr_uid(String str_uid) {
		this.str_uid = str_uid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public String getImg_url() {
		return img_url;
	}

	/**
	 * Nothing here ties img_url to isset. A slot can keep a snapshot after isset turns false.
	 */
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
