package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the umeng analytics service, which no registry serves: the app reports page and
 * session events to it. This stand-in records nothing and sends nothing.
 */
public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
