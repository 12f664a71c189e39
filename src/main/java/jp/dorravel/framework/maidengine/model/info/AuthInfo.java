/*
 * Process-wide singleton that stores the user's uuid in the private "auth_info" preferences, so it
 * survives restarts.
 */
package jp.dorravel.framework.maidengine.model.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 認証情報 (ユーザーのuuid).
 * <p/>
 * プリファレンスに保存し, プロセスをまたいで保持する.
 */
public class AuthInfo {

	private static final String PREFS_NAME = "auth_info";
	private static final String KEY_UUID = "uuid";

	private static AuthInfo sInstance;

	private final SharedPreferences mPrefs;

	private AuthInfo(Context context) {
		// The application context keeps the singleton from holding the first caller's activity.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AuthInfo getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AuthInfo(context);
		}
		return sInstance;
	}

	public void setUuid(String uuid) {
		mPrefs.edit().putString(KEY_UUID, uuid).apply();
	}

	public String getUuid() {
		// Empty string when no uuid has been saved.
		return mPrefs.getString(KEY_UUID, "");
	}
}
