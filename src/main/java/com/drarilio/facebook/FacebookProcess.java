/*
 * Acts as the single entry point for Facebook login, sharing and friend invitations, reached
 * through a lazily created singleton. Share and invitation calls first check for a current,
 * unexpired access token. Without one they start a login whose success handler calls the same
 * method again with the same arguments, so the second pass finds the token and delegates to the
 * share or invite helper. Those helpers are created on first use and reused. The profile and
 * friend-list getters return shared singletons, logging an error when their data looks unset.
 */
package com.drarilio.facebook;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.drarilio.login.CONST;
import com.drarilio.tool.Utilities;

import java.util.ArrayList;

/**
 * All the facebook related processing are managed in this class
 * 
 *
 */
public class FacebookProcess {
	private FacebookLoginProcess facebookLoginProcess;
	static FacebookProcess instance;
	private FacebookShareContent facebookShare;
	private FacebookInviteFriend facebookInviteFriend;
	private FacebookPublishPhoto photoPublish;

	public static FacebookProcess getInstance(){
		if(instance == null){
			instance = new FacebookProcess();
		}
		return instance;		

	}

	
	/**
	 * Initializes the SDK when needed so the token read is valid, then reports a login only when a
	 * current token exists and has not expired.
	 */
	public boolean isLoginFacebook(Activity activity){
		// make sure the Facebook sdk is initialized before reading the token
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity);
		}
		return AccessToken.getCurrentAccessToken() != null && ! AccessToken.getCurrentAccessToken().isExpired();
	}
	
	/**
	 * Login facebook account via  Android activity
	 * @param activity input the activity object
	 */
	public void loginFacebook(Activity activity,CallbackManager callbackManager, FacebookOncompleteListener facebookOncompleteListener){
		// Each call replaces the stored login process with a new one for this activity, callback
		// manager and listener.
		facebookLoginProcess = new FacebookLoginProcess(activity,callbackManager,facebookOncompleteListener);
		facebookLoginProcess.executeLogin();
	}

	/**
	 * Detect the Facebook app is installed or not
	 * @param activity input the activity object
	 * @return boolean value; true: installed the app; false not installed
	 */
	public boolean isInstallFacebookApp(Activity activity){
		boolean isFacebookInstalled = false;
		try {
			// The flag becomes true only when this lookup does not throw; a missing package raises
			// NameNotFoundException, which is logged and leaves it false.
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			isFacebookInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this.toString(), "NameNotFoundException : " + e.toString());
		}
		return isFacebookInstalled;
	}

	/**
	 * 
	 * @param activity input the activity object
	 * @return FacebookProfile object to get info
	 */
	public FacebookProfile getUserProfile(Activity activity){
		// The profile is returned even when its identifier, name or picture URL is empty; the
		// empty case only logs an error.
		if(FacebookProfile.getInstance().getUserIdentifier().equalsIgnoreCase("") || FacebookProfile.getInstance().getUserName().equalsIgnoreCase("") || FacebookProfile.getInstance().getPictureUrl().equalsIgnoreCase("")){
			Log.e(this.toString(),"Call the method without login facebook");
		}
		return FacebookProfile.getInstance();
	}

	public void shareContent(final Activity activity, final String title, final String subTitle,
			final String content, final String linkUrl, final String pictureUrl,
			final String[] idList, final CallbackManager callbackManager, final FacebookOncompleteListener facebookOncompleteListener){
		// Without a valid token, login runs with a wrapping listener. Its success retries this
		// method, while failure, error and cancel go to the caller's listener, with a toast for
		// failure and error.
		if(!isLoginFacebook(activity)){
			loginFacebook(activity, callbackManager, new FacebookOncompleteListener(){

				@Override
				public void onSuccess(Bundle value){
					// The retry passes the caller's listener, so the caller hears the share
					// outcome rather than the login result.
					shareContent(activity, title, subTitle, content, linkUrl, pictureUrl, idList, callbackManager, facebookOncompleteListener);
				}

				@Override
				public void onFail(){
					Toast.makeText(activity, Utilities.getString(activity,"Login_Facebook_Failed"), Toast.LENGTH_LONG).show();
					facebookOncompleteListener.onFail();
				}

				@Override
				public void onException(FacebookException facebookException){
					if(CONST.DEBUG) Log.e("Facebook Login", facebookException.toString());
					Toast.makeText(activity,Utilities.getString(activity,"Login_Facebook_Error"), Toast.LENGTH_LONG).show();
					facebookOncompleteListener.onException(facebookException);
				}

				@Override
				public void onCancel() {
					facebookOncompleteListener.onCancel();
				}
			});
		} 
		else {
			if(facebookShare == null)
				facebookShare = new FacebookShareContent();
			// The ID array is copied into a list for the share helper; a null array yields an
			// empty list.
			ArrayList<String> friendIDList = new ArrayList<String>();
			if(idList != null){
				for(int i=0;i<idList.length;i++){
					friendIDList.add(idList[i]);
				}
			}
			facebookShare.shareContent(activity, title, subTitle,
					content, linkUrl, pictureUrl, friendIDList,callbackManager, facebookOncompleteListener);
		}

	}

	// Posting photos is not supported; this method does nothing
	@Deprecated
	public void postPhoto(final Activity activity, final Bitmap picture,CallbackManager callbackManager, final FacebookOncompleteListener facebookOncompleteListener){
	}

	public FacebookFriendsList getFriendList(Activity activity){
		// The shared list holder is returned either way; a null list only triggers an error log.
		if(FacebookFriendsList.getInstance().getInvitableFriendList() ==null || FacebookFriendsList.getInstance().getInvitedFriendList() == null){
			Log.e(this.toString(),"Call the method without login facebook");
		}
		return FacebookFriendsList.getInstance();
	}

	public void sendInvitation(final Activity activity, final ArrayList<String> inviteFriendList,
			final String inviteMessage,final CallbackManager callbackManager, final FacebookOncompleteListener facebookOncompleteListener){
			// Same login-then-retry flow as shareContent, except the retry resends the invitation.
			if(!isLoginFacebook(activity)){
				loginFacebook(activity,callbackManager, new FacebookOncompleteListener(){

					@Override
					public void onSuccess(Bundle value){
						sendInvitation(activity, inviteFriendList, inviteMessage,callbackManager, facebookOncompleteListener);
					}

					@Override
					public void onFail(){
						Toast.makeText(activity, Utilities.getString(activity,"Login_Facebook_Failed"), Toast.LENGTH_LONG).show();
						facebookOncompleteListener.onFail();
					}

					@Override
					public void onException(FacebookException facebookException){
						if(CONST.DEBUG) Log.e("Facebook Login", facebookException.toString());
						Toast.makeText(activity,Utilities.getString(activity,"Login_Facebook_Error"), Toast.LENGTH_LONG).show();
						facebookOncompleteListener.onException(facebookException);
					}

					@Override
					public void onCancel() {
						facebookOncompleteListener.onCancel();
					}
				});
			} 
			else {
				if(facebookInviteFriend == null)
					facebookInviteFriend = new FacebookInviteFriend();
				// Invitations go through one reused helper, created on the first call that already
				// has a login.
				facebookInviteFriend.inviteFriends(activity,inviteFriendList,inviteMessage,callbackManager,facebookOncompleteListener);
			}
	}


}
