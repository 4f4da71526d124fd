package com.prirolia.event;

/** Posted by the room thumbnails screen: the index of the room the user picked. */
public class RoomThumbnailEvent {

	/**
	 * Final, so every subscriber reads the same index.
	 */
	private final int num;

	public RoomThumbnailEvent(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
}
