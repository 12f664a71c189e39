// Stand-in for the Facebook SDK's LoginManager. There is no Facebook here: the device's Facebook
// user (an id and a token made on first use and kept in preferences, so the same user always
// answers with the same token) is logged in at once, and the last registered callback gets the
// result. logOut forgets the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public final class LoginManager {
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// GraphRequest reads the user from the preferences of the SDK's context: this app's
		FacebookSdk.sdkInitialize(activity);
		SharedPreferences user = activity.getSharedPreferences("facebook_user", Activity.MODE_PRIVATE);
		if (!user.contains("id")) {
			user.edit().putString("id", String.valueOf(100000000L + (UUID.randomUUID().getMostSignificantBits() & 0x3fffffff)))
					.putString("token", "EAA" + UUID.randomUUID().toString().replace("-", "")).apply();
		}
		AccessToken token = new AccessToken(user.getString("token", ""), user.getString("id", ""));
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult(token));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
