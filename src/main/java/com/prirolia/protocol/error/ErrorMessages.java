package com.prirolia.protocol.error;

/**
 * Texts of the protocol error codes that the codecs throw.
 */
public final class ErrorMessages {

	private ErrorMessages() {
	}

	public static String getMessage(int code) {
		switch (code) {
		case -1:
			return "Illegal packet: bad length, header or checksum";
		case -2:
			return "Unknown command";
		case -3:
			return "Illegal parameter length";
		case -4:
			return "Data too short for the command";
		case -5:
			return "Unsupported protocol version";
		default:
			return "Protocol error " + code;
		}
	}
}
