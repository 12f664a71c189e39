/*
 * Four outcome callbacks; FacebookLoginProcess passes null to onSuccess and the SDK's exception to
 * onException.
 */
package com.drarilio.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Facebook 登入、分享、邀請的結果
 */
public interface FacebookOncompleteListener {
	void onSuccess(Bundle value);

	void onFail();

	void onException(FacebookException e);

	void onCancel();
}
