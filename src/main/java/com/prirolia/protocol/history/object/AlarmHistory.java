/*
 * Holds one alarm history entry as three public fields set by the constructor, and renders them as
 * a parenthesised, comma-separated label:value string.
 */
package com.prirolia.protocol.history.object;

public class AlarmHistory extends RowData {
	private static final long serialVersionUID = 1L;

	public int seq;
	public int alert;
	public String devdata;
	
	public AlarmHistory(int _seq, int _alert, String _devdata) {
		seq = _seq;
		alert = _alert;
		devdata = _devdata;
	}
	
	@Override
	public String toString() {
		// Example: seq 3, alert 1, devdata "x" gives (seq:3, alert:1, devdata:x).
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("seq:").append(seq);
		builder.append(", alert:").append(alert);
		builder.append(", devdata:").append(devdata);
		builder.append(")");
		return builder.toString();
	}
}
