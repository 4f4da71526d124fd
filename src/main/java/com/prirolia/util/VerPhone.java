package com.prirolia.util;

public class VerPhone {

	/** True for a mobile number, by the rule of Utils.isMobileNO; spaces around it are ignored. */
	public static boolean verPhone(String phone) {
		// Null gives false instead of reaching Utils.isMobileNO.
		return phone != null && Utils.isMobileNO(phone.trim());
	}
}
