/*
 * Sign-in outcome callbacks; onException receives a numeric code string or an empty one.
 */
package com.drarilio.google;

/**
 * Google+ 登入的結果
 */
public interface GoogleOncompleteListener {
	void onSuccess();

	void onFail();

	void onException(String errorCode, String errorMessage);

	void onCancel();
}
