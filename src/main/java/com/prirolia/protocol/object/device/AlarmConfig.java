package com.prirolia.protocol.object.device;

import com.prirolia.protocol.object.ProtocolObject;

/**
 * Alarm time window of a lock. start and end are "HH:mm:ss" strings.
 */
public class AlarmConfig extends ProtocolObject {
	
	private static final long serialVersionUID = 1L;
	
	public AlarmConfig(){
	}
	
	public AlarmConfig(String id, String start, String end, int type, boolean enabled){
		this.id = id;
		this.start = start;
		this.end = end;
		this.type = type;
		this.enabled = enabled;
	}
	
	/**
	 * Empty for a window not yet saved.
	 */
	public String id;
	public String start;
	public String end;
	public int type;
	public boolean enabled;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("id:").append(id);
		builder.append(", start:").append(start);
		builder.append(", end:").append(end);
		builder.append(", type:").append(type);
		builder.append(", enabled:").append(enabled);
		builder.append(")");
		return builder.toString();
	}
}
