package com.prirolia.util;

import android.app.Application;

/**
 * The app's Application: opens the stored settings once for every screen.
 */
public class MyApplication extends Application {
	public static SharePreferenceUtil sPreferenceUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		// Made in onCreate, which runs before any activity starts. Reading sPreferenceUtil earlier
		// gives null.
		sPreferenceUtil = new SharePreferenceUtil(this, SharePreferenceUtil.FILE_NAME);
	}
}
