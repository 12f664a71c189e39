/*
 * Signs in through a PlusClient that reports back to this object. executeLogin stores the request
 * code and connects a fresh client. A failure that has a resolution starts that resolution
 * activity under the stored code. A connection triggers a token fetch on a worker thread, and
 * success is posted to the UI thread. The listener must be set before executeLogin, because every
 * callback uses it without a null check.
 */
package com.drarilio.google;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;
import com.drarilio.login.DrariLioInfo;

import java.io.IOException;

/**
 * Google+ 登入: 連線 PlusClient; 需要使用者選擇帳號時開啟選擇畫面(requestCode),
 * 其結果由 Activity.onActivityResult 再呼叫 getPlusClient().connect().
 * 連線後取得 access token 存入 DrariLioInfo(平台的 google_login 會送出)
 */
public class GoogleLoginProcess implements PlusClient.ConnectionCallbacks, PlusClient.OnConnectionFailedListener {
	/**
	 * GoogleAuthUtil takes scopes as "oauth2:" followed by space-separated scope URLs.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
	private Activity activity;
	private PlusClient plusClient;
	private GoogleOncompleteListener googleOncompleteListener;
	/**
	 * Request code used when starting a resolution, so the host can match its result.
	 */
	private int requestCode;

	public GoogleLoginProcess(Activity activity) {
		this.activity = activity;
		plusClient = new PlusClient(activity, this, this);
	}

	public GoogleLoginProcess setOncompleteListener(GoogleOncompleteListener googleOncompleteListener) {
		this.googleOncompleteListener = googleOncompleteListener;
		return this;
	}

	public PlusClient getPlusClient() {
		return plusClient;
	}

	public void executeLogin(int requestCode) {
		this.requestCode = requestCode;
		// 每次登入用新的連線, 上次取消的帳號選擇不會沿用
		plusClient = new PlusClient(activity, this, this);
		plusClient.connect();
	}

	public void executeLogout() {
		plusClient.clearDefaultAccount();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getToken blocks on network access and must not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String token = GoogleAuthUtil.getToken(activity, plusClient.getAccountName(), SCOPE);
					DrariLioInfo.getInstance().setAccessToken(token);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							googleOncompleteListener.onSuccess();
						}
					});
				} catch (IOException | GoogleAuthException e) {
					googleOncompleteListener.onException("", e.toString());
				}
			}
		}).start();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution cannot be launched, the client just tries to connect again.
				plusClient.connect();
			}
		} else {
			// No resolution is possible: the ConnectionResult code is passed on as a decimal
			// string.
			googleOncompleteListener.onException(String.valueOf(result.getErrorCode()), "Google sign-in failed");
		}
	}
}
