package com.prirolia.util;

import android.widget.EditText;

import java.util.regex.Pattern;

public class VerEditText {

	/** True when the field holds a user name, phone number or e-mail address: letters, digits, _ . @ - only. */
	public static boolean verEditText(EditText editText) {
		// Spaces around the text are ignored, and an empty or all-space field fails because +
		// needs at least one character.
		return Pattern.matches("[\\w.@-]+", editText.getText().toString().trim());
	}
}
