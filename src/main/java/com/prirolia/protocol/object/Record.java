/*
 * Pairs a double value with a time string, both set by the constructor and printed inside
 * parentheses, for example (value:1.5, time:t).
 */
package com.prirolia.protocol.object;

public class Record extends ProtocolObject {
	private static final long serialVersionUID = 3530124427253752932L;
	
	public Record(double value, String time) {
        this.value = value;
        this.time = time;
	}

	public double value;    
	public String time;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("(value:").append(value);
		builder.append(", time:").append(time).append(")");
		return builder.toString();
	}
}
