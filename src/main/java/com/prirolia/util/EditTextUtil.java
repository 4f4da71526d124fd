/*
 * Checks whether an EditText holds nothing but whitespace.
 */
package com.prirolia.util;

import android.widget.EditText;

public class EditTextUtil {

	/**
	 * 判断输入框输入的是否为空值,为空返回true,不为空返回false;
	 */
	public static boolean isEditEmpt(EditText editText) {
		boolean isEmpt;

		// trim() makes whitespace-only input such as "   " count as empty.
		String str = editText.getText().toString().trim();
		if (str.equals("") || str == null) {
			isEmpt = true;
		} else {
			isEmpt = false;
		}
		return isEmpt;

	}
}
