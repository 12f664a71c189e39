// Stand-in for the Facebook SDK's ShareDialog. There is no Facebook here: the link post is shown in
// a plain dialog in the theme given to FacebookSdk.setWebDialogTheme; "Share" reports success to
// the registered callback, "Cancel" or Back reports cancel. A link that is not http(s) is refused
// with a FacebookException, as the SDK's content check does.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	public enum Mode {
		AUTOMATIC
	}

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<ShareLinkContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content, Mode mode) {
		String scheme = content.getContentUrl().getScheme();
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			callback.onError(new FacebookException("Content Url must be an http:// or https:// url"));
			return;
		}
		String people = content.getPeopleIds().isEmpty() ? "" : "\nWith: " + TextUtils.join(", ", content.getPeopleIds());
		confirm(activity, content.getContentTitle(), content.getContentDescription() + "\n" + content.getContentUrl()
				+ "\n" + content.getImageUrl() + people, "Share", () -> callback.onSuccess(new Sharer.Result()), callback::onCancel);
	}

	/** The stand-in's web dialog: the action button runs onAction; Cancel and Back run onCancel. */
	static void confirm(Activity activity, String title, String message, String action, Runnable onAction, Runnable onCancel) {
		new AlertDialog.Builder(activity, FacebookSdk.getWebDialogTheme()).setTitle(title).setMessage(message)
				.setPositiveButton(action, (dialog, which) -> onAction.run())
				.setNegativeButton("Cancel", (dialog, which) -> onCancel.run())
				.setOnCancelListener(dialog -> onCancel.run()).show();
	}
}
