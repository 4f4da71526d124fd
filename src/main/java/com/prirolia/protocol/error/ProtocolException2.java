/*
 * Checked exception holding a numeric code and a message in public mutable fields, which toString
 * joins; for example, code 7 with msg "busy" gives "code7, msgbusy".
 */
package com.prirolia.protocol.error;

public final class ProtocolException2 extends Exception {
	@Override
	public final String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("code").append(this.code);
		buffer.append(", msg").append(this.message);
		return buffer.toString();
	}
	
	private static final long serialVersionUID = -5545211660597600070L;
	
	public String message;
	public int    code;
	
	public ProtocolException2(final int code, final String msg) {
		super();
		
		this.code = code;
		this.message = msg;
	}
}
