package com.prirolia.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.regex.Pattern;

/**
 * Screen sizes, unit conversion and small checks.
 */
public class Utils {

	public static int getScreenWidth(Activity activity) {
		return displayMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return displayMetrics(activity).heightPixels;
	}

	private static DisplayMetrics displayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Size of the activity's display in pixels, in its current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * dp to pixels, rounded.
	 */
	public static int dp2px(Context context, float dp) {
		// +0.5 rounds to the nearest pixel: at density 1.5, 10 dp gives 15 and 11 dp gives 16.5 +
		// 0.5 = 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A mainland China mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobiles) {
		// Null gives false. Spaces, a "+" or a country code make it fail.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * Splits str on separator, taken literally, e.g. ("ID_1_2_3", "_") gives {"ID","1","2","3"}.
	 */
	public static String[] stringAnalytical(String str, String separator) {
		// Pattern.quote makes "." or "|" split literally. Trailing empty parts are dropped, e.g.
		// ("a_b_", "_") gives {"a","b"}.
		return str.split(Pattern.quote(separator));
	}

	/**
	 * Full screen: hides the status bar of the activity's window.
	 */
	public static void setHideStatusBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean isWifiEnabled(Context context) {
		// Uses the application context, so the WifiManager does not hold on to the activity.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}
}
