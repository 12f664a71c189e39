// Stand-in for the Facebook SDK's GameRequestDialog. There is no Facebook here: the request (its
// message and the ids it goes to) is shown in a plain dialog in the theme given to
// FacebookSdk.setWebDialogTheme; "Send" reports success to the registered callback, "Cancel" or
// Back reports cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog {

	public static final class Result {
	}

	private final Activity activity;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		String to = TextUtils.join(", ", content.getTo().split(","));
		ShareDialog.confirm(activity, "Game request", content.getMessage() + "\nTo: " + to, "Send",
				() -> callback.onSuccess(new Result()), callback::onCancel);
	}
}
