/*
 * Opens a Facebook game request dialog addressed to a list of friend IDs and reports its outcome
 * through a completion listener. The IDs are joined into one recipient string, and a missing
 * message gets a default. When the dialog cannot be shown, the listener's onFail is called and a
 * toast appears instead.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.tool.Utilities;

import java.util.List;

public class FacebookInviteFriend {

	public void inviteFriends(final Activity activity,List<String> inviteFriendIDList, String inviteMessage,CallbackManager callbackManager,final FacebookOncompleteListener facebookOncompleteListener){

		if(CONST.DEBUG) Log.d("SendRequestToFriend.inviteFriends", "inviteFriendIDList : " + inviteFriendIDList);

		// Each ID is followed by a comma, so ["a", "b"] becomes "a,b,"; a null list leaves the
		// recipient string empty.
		String sendList = "";
		if(inviteFriendIDList != null){
			for(int i = 0; i < inviteFriendIDList.size(); i++)
			{
				sendList += inviteFriendIDList.get(i) + ",";
				DrariLioInfo.getInstance().getSession();
			}	
				
		}

		if(inviteMessage == null || inviteMessage.equalsIgnoreCase("")){
			inviteMessage = "join the game and play with me";
		}


		if (GameRequestDialog.canShow()) { 
			// The web dialog theme is set before the dialog is built, so the request dialog uses
			// the style found under the "RequestDialog" name.
			FacebookSdk.setWebDialogTheme(Utilities.getStyleID(activity, "RequestDialog"));
			GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(inviteMessage)
				.setTo(sendList)
				.build();
			GameRequestDialog requestDialog = new GameRequestDialog(activity);

			// The dialog's outcome reaches this callback only once the activity forwards its
			// results to the given callback manager. On success a null bundle is passed, so no
			// request details reach the listener.
			requestDialog.registerCallback(callbackManager,
					new FacebookCallback<GameRequestDialog.Result>() {
				public void onSuccess(GameRequestDialog.Result result) {
					facebookOncompleteListener.onSuccess(null);
				}
				public void onCancel() {
					facebookOncompleteListener.onCancel();
				}       
				public void onError(FacebookException error) {
					facebookOncompleteListener.onException(error);
				}
			});  
			requestDialog.show(content);    
		} else {
			facebookOncompleteListener.onFail();
			Toast.makeText(activity, "Can not show GameRequestDialog!",Toast.LENGTH_LONG).show();
		}	

	}
}
