/*
 * Holds a Wi-Fi network name and password with getters and setters; the three-argument constructor
 * does not store its host argument.
 */
package com.prirolia.util;

public class WifiInformation {

	private String ssidString;
	private String pwString;

	public WifiInformation(String ssidString, String pwString) {
		this.ssidString = ssidString;
		this.pwString = pwString;
	}

	public WifiInformation(String ssidString, String pwString, String host) {

		this.ssidString = ssidString;
		this.pwString = pwString;

	}

	public String getSsidString() {
		return ssidString;
	}

	public void setSsidString(String ssidString) {
		this.ssidString = ssidString;
	}

	public String getPwString() {

		// A null password is replaced by an empty string and kept, so this getter never returns
		// null.
		if (pwString == null) {
			pwString = "";
		}
		return pwString;
	}

	public void setPwString(String pwString) {
		this.pwString = pwString;
	}

}
