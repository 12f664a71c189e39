/*
 * Runs a Facebook login, then one Graph request that loads the user, invitable friends and playing
 * friends together. executeLogin registers a callback on the shared LoginManager and then starts
 * the login. On success the token goes to DrariLioInfo. The reply to the Graph request fills the
 * FacebookProfile singleton and rebuilds the FacebookFriendsList singleton before the listener
 * hears onSuccess. Cancel and error go straight to the listener, and a null user object becomes
 * onFail.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.drarilio.login.DrariLioInfo;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 透過 Facebook SDK 登入, 成功時把 access token 存入 DrariLioInfo(平台的 fb_login 會送出),
 * 再取得使用者名稱、頭像及好友名單(可邀請的好友、已在玩的好友)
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

	/**
	 * The callback is registered before logInWithReadPermissions, so the login result has a
	 * handler by the time it arrives.
	 */
	public void executeLogin() {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity);
		}
		// 登入結果經由 callbackManager 回到這次登入的 listener
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken accessToken = result.getAccessToken();
				// The token is stored before the profile request, so it is kept even when that
				// request ends in onFail.
				DrariLioInfo.getInstance().setAccessToken(accessToken.getToken());
				GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject me, GraphResponse response) {
						// 取不到使用者資料時視為登入失敗
						if (me == null) {
							facebookOncompleteListener.onFail();
							return;
						}
						fillProfile(FacebookProfile.getInstance(), me);
						FacebookFriendsList friendsList = FacebookFriendsList.getInstance();
						// Cleared first, so a repeated login does not append to the entries of the
						// previous one.
						friendsList.clear();
						JSONArray invitable = me.optJSONObject("invitable_friends").optJSONArray("data");
						for (int i = 0; i < invitable.length(); i++) {
							friendsList.addInvitableFriendToList(fillProfile(new FacebookProfile(), invitable.optJSONObject(i)));
						}
						JSONArray invited = me.optJSONObject("friends").optJSONArray("data");
						for (int i = 0; i < invited.length(); i++) {
							friendsList.addInvitedFriendToList(fillProfile(new FacebookProfile(), invited.optJSONObject(i)));
						}
						facebookOncompleteListener.onSuccess(null);
					}
				});
				Bundle parameters = new Bundle();
				// Field expansion makes each friends edge return id, name and picture, so
				// fillProfile reads friends exactly as it reads the user.
				parameters.putString("fields", "id,name,picture,invitable_friends{id,name,picture},friends{id,name,picture}");
				request.setParameters(parameters);
				request.executeAsync();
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

	/**
	 * Copies id, name and picture.data.url into profile and returns it, serving both the singleton
	 * and new friend entries; optString gives an empty string for a missing key.
	 */
	private static FacebookProfile fillProfile(FacebookProfile profile, JSONObject user) {
		profile.setUserIdentifier(user.optString("id"));
		profile.setUserName(user.optString("name"));
		profile.setPictureUrl(user.optJSONObject("picture").optJSONObject("data").optString("url"));
		return profile;
	}
}
