package com.prirolia.activities.air;

import com.prirolia.newsmarthome_android.ParActivity;

/**
 * Pairing screen of an air conditioner. While it pairs, status frames of the device are not
 * shown elsewhere.
 */
public class Air_ConfigActivity extends ParActivity {

	/** True while an air conditioner is being paired. */
	public static boolean is_pairing = false;
}
