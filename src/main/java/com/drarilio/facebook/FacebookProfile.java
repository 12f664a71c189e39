/*
 * Holds one Facebook user's id, name and picture URL, each starting as an empty string;
 * getInstance lazily creates the shared instance for the logged-in user, while friends are
 * separate objects from the public constructor.
 */
package com.drarilio.facebook;

/**
 * 登入的 Facebook 使用者及好友的資料(FacebookLoginProcess 登入後填入)
 */
public class FacebookProfile {
	private static FacebookProfile instance;
	private String userIdentifier = "";
	private String userName = "";
	private String pictureUrl = "";

	public static FacebookProfile getInstance() {
		if (instance == null) {
			instance = new FacebookProfile();
		}
		return instance;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
