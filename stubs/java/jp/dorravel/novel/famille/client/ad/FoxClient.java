// Stand-in for the app's F.O.X client (an ad-measurement service, not here): the install
// conversion is sent once per install (remembered in preferences), launches and events are
// logged; nothing leaves the device.
package jp.dorravel.novel.famille.client.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.dorravel.framework.maidengine.util.log.AppLog;

public class FoxClient {

	private static final String PREFS_NAME = "fox";
	private static final String KEY_CONVERSION_SENT = "conversion_sent";

	private final SharedPreferences mPrefs;

	public FoxClient(Activity activity) {
		mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** インストールのコンバージョンを一度だけ送る */
	public void sendConversion() {
		if (mPrefs.getBoolean(KEY_CONVERSION_SENT, false)) {
			return;
		}
		mPrefs.edit().putBoolean(KEY_CONVERSION_SENT, true).apply();
		AppLog.logd(4, "[fox] conversion");
	}

	/** 起動を数える */
	public void handleOnResume() {
		AppLog.logd(4, "[fox] launch");
	}

	public void notifyEvent(String keyword) {
		AppLog.logd(4, "[fox] event %s", keyword);
	}
}
