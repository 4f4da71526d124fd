package com.prirolia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept between runs: the account, the server host and a few prompts' flags.
 */
public class SharePreferenceUtil {
	/**
	 * Name of the settings file; changing it loses every stored setting.
	 */
	public static final String FILE_NAME = "smart_home";

	/**
	 * Renaming a key drops the value saved under the old name.
	 */
	private static final String KEY_HOST = "host";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_PW = "pw";
	private static final String KEY_NAME = "name";
	private static final String KEY_IS_LOGIN = "isLogin";
	private static final String KEY_IS_REMEMBER_PW = "isRemember_pw";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_PRICE = "price";
	private static final String KEY_IS_UPDATE_WORD = "is_update_word";
	private static final String KEY_REMIND_MENU_VOICE = "is_remind_again_of_SelectionMenu_voice";
	private static final String KEY_REMIND_TIMER_VOICE = "is_remind_again_of_timer_voice";
	/** Followed by the device id. */
	private static final String KEY_IS_PAIRING = "is_pairing_";

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String file) {
		// MODE_PRIVATE: only this app can read the file.
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Cloud server host; empty when none is stored.
	 */
	public String getHost() {
		return sp.getString(KEY_HOST, "");
	}

	public void setHost(String host) {
		// commit writes synchronously and blocks the caller until the write finishes; every setter
		// here does this.
		sp.edit().putString(KEY_HOST, host).commit();
	}

	/**
	 * Phone number of the account, without the "%20000" suffix; empty when none.
	 */
	public String getPhone() {
		return sp.getString(KEY_PHONE, "");
	}

	public void setPhone(String phone) {
		sp.edit().putString(KEY_PHONE, phone).commit();
	}

	/**
	 * Empty when none is stored.
	 */
	public String getPw() {
		return sp.getString(KEY_PW, "");
	}

	public void setPw(String pw) {
		sp.edit().putString(KEY_PW, pw).commit();
	}

	public void setName(String name) {
		sp.edit().putString(KEY_NAME, name).commit();
	}

	public boolean getIsLogin() {
		return sp.getBoolean(KEY_IS_LOGIN, false);
	}

	public void setIsLogin(boolean isLogin) {
		sp.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
	}

	public void setIsRemember_pw(boolean isRemember) {
		sp.edit().putBoolean(KEY_IS_REMEMBER_PW, isRemember).commit();
	}

	public void setDeviceId(String deviceId) {
		sp.edit().putString(KEY_DEVICE_ID, deviceId).commit();
	}

	/**
	 * Electricity price per kWh.
	 */
	public float getPrice() {
		// 0 when no price is stored, so any cost worked out from it comes to 0.
		return sp.getFloat(KEY_PRICE, 0f);
	}

	public void setPrice(float price) {
		sp.edit().putFloat(KEY_PRICE, price).commit();
	}

	/**
	 * False until set.
	 */
	public boolean getIs_update_word() {
		return sp.getBoolean(KEY_IS_UPDATE_WORD, false);
	}

	/**
	 * True once the user asked not to be told again about the menu's voice control.
	 */
	public boolean getIs_remind_again_of_SelectionMenu_voice() {
		// Defaults to false, so the reminder keeps showing until the user turns it off.
		return sp.getBoolean(KEY_REMIND_MENU_VOICE, false);
	}

	public void setIs_remind_again_of_SelectionMenu_voice(boolean remind) {
		sp.edit().putBoolean(KEY_REMIND_MENU_VOICE, remind).commit();
	}

	/**
	 * True once the user asked not to be told again about the timer's voice control.
	 */
	public boolean getIs_remind_again_of_timer_voice() {
		return sp.getBoolean(KEY_REMIND_TIMER_VOICE, false);
	}

	public void setIs_remind_again_of_timer_voice(boolean remind) {
		sp.edit().putBoolean(KEY_REMIND_TIMER_VOICE, remind).commit();
	}

	/**
	 * Whether the pairing prompt of this air conditioner was already shown.
	 */
	public boolean getIs_Pairing(String deviceId) {
		// One key per device, e.g. id "A1" gives "is_pairing_A1". A null id gives the key
		// "is_pairing_null".
		return sp.getBoolean(KEY_IS_PAIRING + deviceId, false);
	}

	public void setIs_Pairing(String deviceId, boolean shown) {
		sp.edit().putBoolean(KEY_IS_PAIRING + deviceId, shown).commit();
	}
}
