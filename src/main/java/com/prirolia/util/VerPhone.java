package com.prirolia.util;

import java.util.regex.Pattern;

public class VerPhone {

	/** True for a mobile number: 11 digits starting with 1. */
	public static boolean verPhone(String phone) {
		return phone != null && Pattern.matches("1\\d{10}", phone.trim());
	}
}
