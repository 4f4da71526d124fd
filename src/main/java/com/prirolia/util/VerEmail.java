package com.prirolia.util;

import java.util.regex.Pattern;

public class VerEmail {

	/** True for an address of the form name@domain.tld. */
	public static boolean verEmail(String email) {
		// Null gives false. The domain needs at least one dot, so name@host fails.
		return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email.trim());
	}
}
