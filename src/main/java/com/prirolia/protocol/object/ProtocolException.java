/*
 * Carries an int code and a string info; the no-argument constructor leaves code 0 and info null
 * so both can be set afterwards.
 */
package com.prirolia.protocol.object;

public class ProtocolException extends ProtocolObject {
	private static final long serialVersionUID = -7239105806605481469L;
	
	public ProtocolException() { }
	
	public ProtocolException(int code, String info) { 
		this.code = code;
		this.info = info;
	}
	
	public int code;
	public String info;
	
	@Override
	public String toString() { 
		StringBuilder builder = new StringBuilder();
		builder.append(", code:").append(code);
		builder.append(", info:").append(info);
		return builder.toString();
	}
}
