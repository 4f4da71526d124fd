/*
 * Wraps one int, timelast, set by the constructor and printed as timelast:<value> with no
 * brackets, for example timelast:15.
 */
package com.prirolia.protocol.history.object;

public class MotherMilk extends RowData {
	private static final long serialVersionUID = 1L;
	
	public int timelast;

	public MotherMilk(int _timelast) {
		timelast = _timelast;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("timelast:").append(timelast);
		return builder.toString();
	}
}
