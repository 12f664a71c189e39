// Stand-in for Google Play services' GoogleAuthUtil: an account's access token is made here once
// and kept in preferences, so one account always answers with one token.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		SharedPreferences tokens = context.getSharedPreferences("google_auth_tokens", Context.MODE_PRIVATE);
		String token = tokens.getString(accountName + " " + scope, null);
		if (token == null) {
			token = "ya29." + UUID.randomUUID().toString().replace("-", "");
			tokens.edit().putString(accountName + " " + scope, token).apply();
		}
		return token;
	}
}
