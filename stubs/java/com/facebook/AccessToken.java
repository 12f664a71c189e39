// Stand-in for the Facebook SDK's AccessToken: the current token is kept in memory until logout;
// a token lasts 60 days, as Facebook's long-lived tokens do.
package com.facebook;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;
	private final long expires = System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}
}
