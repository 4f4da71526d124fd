/*
 * Holds one room as a serializable record: a name, an optional id, an image resource id, an
 * optional Bitmap, a list of devices and a flag marking the initial room. The device list always
 * starts as an empty list, so a room built with the no-argument constructor still prints and
 * iterates safely.
 */
package com.prirolia.entity;

import android.graphics.Bitmap;

import com.prirolia.protocol.object.device.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Room implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id;
	private int resId;
	private Bitmap roomBitmap;
	private String roomName;
	/**
	 * Defaults to an empty list so toString's loop works when no list was supplied.
	 */
	private List<Device> deviceList = new ArrayList<Device>();
	private boolean isInitialRoom;

	public Room() {
		super();
	}

	public Room(int resId, Bitmap roomBitmap, String roomName) {
		super();
		this.resId = resId;
		this.roomBitmap = roomBitmap;
		this.roomName = roomName;
	}

	public Room(int resId, Bitmap roomBitmap, String roomName,
			List<Device> deviceList, boolean isInitialRoom) {
		super();
		this.resId = resId;
		this.roomBitmap = roomBitmap;
		this.roomName = roomName;
		// A null list keeps the empty default; a non-null list is stored by reference, so later
		// changes by the caller show up here.
		if (deviceList != null) {
			this.deviceList = deviceList;
		}
		setInitialRoom(isInitialRoom);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getRoomBitmap() {
		return roomBitmap;
	}

	public void setRoomBitmap(Bitmap roomBitmap) {
		this.roomBitmap = roomBitmap;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public List<Device> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<Device> deviceList) {
		// Unlike the five-argument constructor, this stores null as given.
		this.deviceList = deviceList;
	}

	@Override
	public String toString() {
		// Pieces are appended with no separators; for a room named Kitchen with no bitmap and no
		// devices the result is roomName:KitchenroomPic is nulldevices:{}.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("roomName:" + this.roomName);
		if (this.roomBitmap != null) {
			sBuffer.append("roomPic:" + this.roomBitmap.toString());
		} else {
			sBuffer.append("roomPic is null");
		}

		sBuffer.append("devices:{");
		for (Device s : deviceList) {
			sBuffer.append(s + ";");
		}
		sBuffer.append("}");
		return sBuffer.toString();
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public boolean isInitialRoom() {
		return isInitialRoom;
	}

	public void setInitialRoom(boolean isInitialRoom) {
		this.isInitialRoom = isInitialRoom;
	}
}
