/*
 * Pairs a TimerTask, schedinfo, with a Device, ctrlinfo, and prints both in parentheses, so the
 * TimerTask's own parenthesised text appears nested inside.
 */
package com.prirolia.protocol.object;

import com.prirolia.protocol.object.device.Device;

public class TimerInfo extends ProtocolObject {
	private static final long serialVersionUID = -3903938800594028607L;
	
	public TimerInfo() { }
	
	/**
	 * The parameter is named scheduleinfo but is stored in the field schedinfo.
	 */
	public TimerInfo(TimerTask scheduleinfo, Device ctrlinfo) {
		this.schedinfo = scheduleinfo;
	    this.ctrlinfo = ctrlinfo;
    }

	public TimerTask schedinfo;
	public Device ctrlinfo;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("(");
	    builder.append("schedinfo:").append(schedinfo);
	    builder.append(", ctrlinfo:").append(ctrlinfo);
	    builder.append(")");
	    return builder.toString();
    }
}
