/*
 * Pairs an int way with a boolean on; it extends nothing, and the no-argument constructor leaves
 * way 0 and on false.
 */
package com.prirolia.protocol.object;

public class Power {
	public Power() { }
	public Power(int way, boolean on) {
		this.way = way;
        this.on = on;
	}
	
	public int way;
	public boolean on;
	
	@Override 
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("way:").append(way);
		builder.append(", on:").append(on);
		builder.append(")");
		return builder.toString();
	}
}
