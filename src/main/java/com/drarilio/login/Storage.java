/*
 * Wraps one SharedPreferences file, named by CONST.PREFERENCE_NAME and opened in private mode,
 * behind a lazily created shared instance. Each call looks the file up again from the Context
 * passed in, so the instance keeps no Context. Writes go through apply().
 */
package com.drarilio.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存取 SharedPreferences "DRARILIO" (CONST.PREFERENCE_NAME)
 */
public class Storage {
	private static Storage instance;

	public static Storage getInstance() {
		if (instance == null) {
			instance = new Storage();
		}
		return instance;
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(CONST.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void saveData(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public void saveData(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * 沒有資料時回傳 ""
	 */
	public String loadStringData(Context context, String key) {
		// A missing key reads as an empty string, so callers cannot tell a stored "" from an
		// absent key.
		return preferences(context).getString(key, "");
	}

	public void clear(Context context, String key) {
		preferences(context).edit().remove(key).apply();
	}
}
