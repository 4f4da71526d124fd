/*
 * Holds two ints, seq and status, from the constructor; toString joins them in one pair of
 * parentheses, so seq 2 and status 0 give (seq:2, status:0).
 */
package com.prirolia.protocol.history.object;

public class SafeKindInfo extends RowData {
	
	private static final long serialVersionUID = 1L;
	
	public int seq;
	public int status;
	
	public SafeKindInfo(int _seq, int _status) {
		seq = _seq;
		status = _status;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("(seq:").append(seq);
		builder.append(", status:").append(status).append(")");
		return builder.toString();
	}
}
