/*
 * Describes a timer entry by id, hour and minute, a List<Boolean> day, and repeated and enabled
 * flags; the no-argument constructor leaves the id and list null.
 */
package com.prirolia.protocol.object;

import java.util.List;

public class TimerTask extends ProtocolObject {
	private static final long serialVersionUID = -7070574497580755251L;

	public TimerTask() { }
	
	/**
	 * The day list is stored as the same reference, not a copy, so later changes by the caller
	 * show here; hour and minute are not range-checked.
	 */
	public TimerTask(String id, int hour, int minute, List<Boolean> day, boolean repeated, boolean enabled) {
	    this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.day = day;
        this.repeated = repeated;
        this.enabled = enabled;
    }
	
	public String  id;
    public int hour;
    public int minute;
    public List<Boolean> day;
    public boolean repeated;
    public boolean enabled;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("(");
	    builder.append("id:").append(id);
	    builder.append(", hour:").append(hour);
	    builder.append(", minute:").append(minute);
	    // The list prints through its own toString, and a null list prints as day:null.
	    builder.append(", day:").append(day);
	    builder.append(", repeated:").append(repeated);
	    builder.append(", enabled:").append(enabled);
	    builder.append(")");
	    return builder.toString();
    }
}
