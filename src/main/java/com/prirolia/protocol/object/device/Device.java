package com.prirolia.protocol.object.device;

import com.prirolia.protocol.object.NetInfo;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.ProtocolObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base device as sent by the server. Field names are the JSON keys; the "type" value picks the
 * subclass in DeviceAdapter.
 */
public class Device extends ProtocolObject {
	
	private static final long serialVersionUID = 1L;
	
	public Device(){
	}
	
	/**
	 * The power list is kept by reference, not copied.
	 */
	public Device(String id, String pid, String name, String place, boolean online, List<Power> power){
		this.id = id;
		this.pid = pid;
		this.name = name;
		this.place = place;
		this.online = online;
		this.power = power;
	}
	
	public String id;
	/**
	 * Id of the parent (host) device.
	 */
	public String pid;
	public String name;
	public String place;
	public int firmver;
	/**
	 * Type code, see DeviceTypeConst.
	 */
	public int type;
	public int subtype;
	public boolean online;
	/**
	 * One entry per switch channel; may be null.
	 */
	public List<Power> power;
	public NetInfo netinfo;
	/**
	 * Id of the room (group) the device is in.
	 */
	public String groupid;
	
	public List<Power> getPowers() {
		return power;
	}
	
	public void setPowers(List<Power> powers) {
		this.power = powers;
	}
	
	/**
	 * True when any channel is on; false with no channels.
	 */
	public boolean isPower() {
		if (power != null) {
			for (Power p : power) {
				if (p != null && p.on) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Switches every channel; with no channels, one is added as way 0.
	 */
	public void setPower(boolean on) {
		if (power == null) {
			power = new ArrayList<Power>();
		}
		if (power.isEmpty()) {
			power.add(new Power(0, on));
			return;
		}
		for (Power p : power) {
			if (p != null) {
				p.on = on;
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("id:").append(id);
		builder.append(", pid:").append(pid);
		builder.append(", name:").append(name);
		builder.append(", place:").append(place);
		builder.append(", firmver:").append(firmver);
		builder.append(", type:").append(type);
		builder.append(", subtype:").append(subtype);
		builder.append(", online:").append(online);
		builder.append(", power:").append(power);
		builder.append(", netinfo:").append(netinfo);
		builder.append(", groupid:").append(groupid);
		return builder.toString();
	}
}
