package com.prirolia.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	/** True when the app holds this permission. */
	public static boolean checkOnlyPermissions(Context context, String permission) {
		// Context.checkSelfPermission exists only from API 23. A permission declared but not
		// granted at run time gives false.
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
