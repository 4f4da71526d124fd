/*
 * Pairs two strings, typeString and devdata, stored unchanged by the constructor and printed
 * inside parentheses.
 */
package com.prirolia.protocol.history.object;

public class GateHistory extends RowData {
	private static final long serialVersionUID = 1L;
	
	public String typeString;
	public String devdata;
	
	public GateHistory(String _typestring, String _devdata) {
		typeString = _typestring;
		devdata = _devdata;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		// The label is written in lower case as typestring, so output reads (typestring:a,
		// devdata:b).
		builder.append("typestring:").append(typeString);
		builder.append(", devdata:").append(devdata);
		builder.append(")");
		return builder.toString();
	}
}
