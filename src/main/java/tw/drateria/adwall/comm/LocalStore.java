/*
 * Stores string key-value pairs in the private SharedPreferences file ol_sdk_local through one
 * eager singleton. put writes to that file and getString reads from it.
 */
package tw.drateria.adwall.comm;

import android.content.Context;

import tw.drateria.adwall.OfferWallConfig;

/**
 * 本機的字串鍵值（例如未讀標記 feedbackList），存在 SharedPreferences。
 */
public class LocalStore {
	private static final LocalStore instance = new LocalStore();

	public static LocalStore getInstance() {
		return instance;
	}

	/**
	 * Any value is saved as its String.valueOf text, so null is stored as "null" and reads back as
	 * that string. commit writes synchronously.
	 */
	public void put(String key, Object value) {
		OfferWallConfig.getAppContext().getSharedPreferences("ol_sdk_local", Context.MODE_PRIVATE).edit()
				.putString(key, String.valueOf(value)).commit();
	}

	public String getString(String key, String def) {
		return OfferWallConfig.getAppContext().getSharedPreferences("ol_sdk_local", Context.MODE_PRIVATE).getString(key, def);
	}
}
