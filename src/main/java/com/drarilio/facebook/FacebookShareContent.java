package com.drarilio.facebook;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

/**
 * Share Content
 * 
 *
 */
public class FacebookShareContent {


	/**
	 * Share a web link with picture to friends list
	 * @param activity input the activity
	 * @param title input the title
	 * @param subTitle input the sub title (not support on facebook app)
	 * @param content input the content
	 * @param linkUrl input the link URL to show in article
	 * @param pictureUrl input the URL to view the link
	 * @param idList input the target friend ID to send
	 */

	public void shareContent(Activity activity, String title, String subTitle, String content,
			String linkUrl, String pictureUrl, ArrayList<String> idList, CallbackManager callbackManager,final FacebookOncompleteListener facebookOncompleteListener) {
		// Shares a link with title, description, image and tagged people. When the dialog cannot
		// be shown, onFail is called and a toast appears.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(title)
					.setContentDescription(content)
					.setContentUrl(Uri.parse(linkUrl))
					.setImageUrl(Uri.parse(pictureUrl))
					.setPeopleIds(idList)
					.build();
			ShareDialog dialog = new ShareDialog(activity);
			// In every outcome the listener is called first and then the current token is cleared.
			// Afterwards isLoginFacebook returns false, so the next share or invitation logs in
			// again.
			dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				public void onSuccess(Sharer.Result result) {
					facebookOncompleteListener.onSuccess(null);
				    AccessToken.setCurrentAccessToken(null);
				}
				public void onCancel() {
					facebookOncompleteListener.onCancel();
					AccessToken.setCurrentAccessToken(null);
				}       
				public void onError(FacebookException error) {
					facebookOncompleteListener.onException(error);
					AccessToken.setCurrentAccessToken(null);
				}
			});  
			// AUTOMATIC lets the SDK choose between the native app and the web dialog.
			dialog.show(linkContent,ShareDialog.Mode.AUTOMATIC);
		} else {
			facebookOncompleteListener.onFail();
			Toast.makeText(activity, "Can not show ShareDialog!", Toast.LENGTH_LONG).show(); 
		}

	}

}
