/*
 * Robolectric tests for FacebookProcess's share, invitation and login flows. Every listener
 * callback is appended to results as a word, so each test can assert the exact sequence of
 * outcomes. setUp builds a fresh activity and clears the current access token, while the
 * FacebookProcess instance comes from getInstance and is shared across tests. Dialog buttons are
 * pressed through press, which idles the main looper so posted callbacks have run before the
 * assertions.
 */
package com.drarilio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.drarilio.tool.Utilities;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import drarilio.dorravel.novel.famille.mycard.R;

@RunWith(RobolectricTestRunner.class)
public class FacebookProcessTest {

	/**
	 * Exceptions are recorded with their message, so a test can check why an attempt failed.
	 */
	private final List<String> results = new ArrayList<>();
	private final CallbackManager callbackManager = CallbackManager.Factory.create();
	private final FacebookOncompleteListener listener = new FacebookOncompleteListener() {
		@Override
		public void onSuccess(Bundle value) {
			results.add("success");
		}

		@Override
		public void onFail() {
			results.add("fail");
		}

		@Override
		public void onException(FacebookException e) {
			results.add("exception " + e.getMessage());
		}

		@Override
		public void onCancel() {
			results.add("cancel");
		}
	};
	private Activity activity;
	private FacebookProcess facebook;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no token, isLoginFacebook is false at the start of each test.
		AccessToken.setCurrentAccessToken(null);
		facebook = FacebookProcess.getInstance();
	}

	private void share(String link) {
		// Every share uses the same title, subtitle, content, image and one recipient, 111; only
		// the link varies.
		facebook.shareContent(activity, "標題", "副標題", "內容", link, "https://game.famille.example/a.png",
				new String[] {"111"}, callbackManager, listener);
	}

	/** Presses a button of the stand-in's Facebook dialog. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main thread, such as the listener call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareContentLogsInThenReportsSuccessAndClearsTheToken() {
		// Logged out before the call and logged in right after shareContent, so the login happens
		// before the dialog shows.
		assertFalse(facebook.isLoginFacebook(activity));
		share("https://game.famille.example/");
		assertTrue(facebook.isLoginFacebook(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("標題", shadowOf(dialog).getTitle());
		// The message is the content, the link and the image on separate lines, then With: and the
		// recipient ids. The subtitle is not part of it.
		assertEquals("內容\nhttps://game.famille.example/\nhttps://game.famille.example/a.png\nWith: 111", shadowOf(dialog).getMessage());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("success"), results);
		// A finished share leaves no token, so the next share has to log in again.
		assertNull(AccessToken.getCurrentAccessToken());
		assertFalse(facebook.isLoginFacebook(activity));
	}

	@Test
	public void aCancelledShareOrALinkFacebookRefusesReachesTheListenerAndClearsTheToken() {
		share("https://game.famille.example/");
		// Cancelling the dialog, rather than pressing a button, is reported as cancel.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AccessToken.getCurrentAccessToken());

		// A link with any other scheme ends in an exception carrying the message below, and the
		// token is cleared on this path too.
		share("ftp://game.famille.example/");
		assertEquals(Arrays.asList("cancel", "exception Content Url must be an http:// or https:// url"), results);
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void sendInvitationSendsTheGameRequestToTheChosenFriends() {
		facebook.sendInvitation(activity, new ArrayList<>(Arrays.asList("111", "222")), "一起來玩", callbackManager, listener);
		// Opening an invitation sets the web dialog theme to RequestDialog.
		assertEquals(R.style.RequestDialog, FacebookSdk.getWebDialogTheme());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The recipients follow To:, joined by a comma and a space.
		assertEquals("一起來玩\nTo: 111, 222", shadowOf(dialog).getMessage());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		// no message: the default one; no friends: nobody chosen
		facebook.sendInvitation(activity, null, null, callbackManager, listener);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("join the game and play with me\nTo: ", shadowOf(dialog).getMessage());
		// The negative button counts as cancel.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("success", "cancel"), results);
	}

	@Test
	public void loginFillsTheProfileAndTheFriendListsInIdsNamesPicsForm() {
		// The facebook_user preferences supply the profile name and both friend lists as JSON
		// arrays.
		activity.getSharedPreferences("facebook_user", Activity.MODE_PRIVATE).edit().putString("name", "小明")
				.putString("invitable_friends", "[{\"id\":\"inv1\",\"name\":\"阿華\"},{\"id\":\"inv2\",\"name\":\"阿美\"}]")
				.putString("friends", "[{\"id\":\"333\",\"name\":\"小強\"}]").commit();
		facebook.loginFacebook(activity, callbackManager, listener);
		// A second login while already logged in still reports success.
		facebook.loginFacebook(activity, callbackManager, listener);
		assertEquals(Arrays.asList("success", "success"), results);

		String id = AccessToken.getCurrentAccessToken().getUserId();
		FacebookProfile me = facebook.getUserProfile(activity);
		assertEquals(id, me.getUserIdentifier());
		assertEquals("小明", me.getUserName());
		assertEquals("https://graph.facebook.com/" + id + "/picture", me.getPictureUrl());
		FacebookFriendsList friends = facebook.getFriendList(activity);
		// Each list has three comma-terminated parts (ids, names and picture URLs) joined by a
		// bar, so two friends give inv1,inv2, as the first part.
		assertEquals("inv1,inv2,|阿華,阿美,|https://graph.facebook.com/inv1/picture,https://graph.facebook.com/inv2/picture,",
				friends.getStringFormatInvitableFriendList());
		assertEquals("333,|小強,|https://graph.facebook.com/333/picture,", friends.getStringFormatInvitedFriendList());
	}

	@Test
	public void aProfileThatCannotBeFetchedFailsTheLoginBeforeASharedPost() {
		// A friends value of a lone opening brace cannot be parsed, which fails the login that the
		// share starts.
		activity.getSharedPreferences("facebook_user", Activity.MODE_PRIVATE).edit().putString("friends", "{").commit();
		share("https://game.famille.example/");
		assertEquals(Arrays.asList("fail"), results);
		assertEquals(Utilities.getString(activity, "Login_Facebook_Failed"), ShadowToast.getTextOfLatestToast());
		// No dialog appears, so the failed login ends the share before the dialog step.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
