/*
 * Wraps one message string, set in the constructor and replaceable later.
 */
package com.prirolia.event;

public class AlbumEvent {

	String str_msg;

	public AlbumEvent(String str_msg) {
		this.str_msg = str_msg;
	}

	public String getStr_msg() {
		return str_msg;
	}

	public void setStr_msg(String str_msg) {
		this.str_msg = str_msg;
	}
}
