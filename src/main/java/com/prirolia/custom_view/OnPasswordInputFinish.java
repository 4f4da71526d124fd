package com.prirolia.custom_view;

/** Called by PasswordView when all six digits of a password are entered. */
public interface OnPasswordInputFinish {
	/**
	 * Called on the digit press that makes six; read the digits with getStrPassword.
	 */
	void inputFinish();
}
