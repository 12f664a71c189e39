package com.drarilio.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.drarilio.login.DrariLioInfo;

import java.util.Arrays;

/**
 * 透過 Facebook SDK 登入, 成功時把 access token 存入 DrariLioInfo(平台的 fb_login 會送出)
 */
public class FacebookLoginProcess {
	private Activity activity;
	private CallbackManager callbackManager;
	private FacebookOncompleteListener facebookOncompleteListener;

	public FacebookLoginProcess(Activity activity, CallbackManager callbackManager, FacebookOncompleteListener facebookOncompleteListener) {
		this.activity = activity;
		this.callbackManager = callbackManager;
		this.facebookOncompleteListener = facebookOncompleteListener;
	}

	public void executeLogin() {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity);
		}
		// 登入結果經由 callbackManager 回到這次登入的 listener
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken accessToken = result.getAccessToken();
				DrariLioInfo.getInstance().setAccessToken(accessToken.getToken());
				FacebookProfile.getInstance().setUserIdentifier(accessToken.getUserId());
				facebookOncompleteListener.onSuccess(null);
			}

			@Override
			public void onCancel() {
				facebookOncompleteListener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				facebookOncompleteListener.onException(error);
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
	}
}
