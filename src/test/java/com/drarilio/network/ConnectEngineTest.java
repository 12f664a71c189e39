/*
 * Exercises ConnectEngine against the local stub server. A listener records each success as its
 * API name and each error as type, code and message in a blocking queue, so tests read outcomes in
 * order through next(). The listener requests the platform info after every token success, so
 * handshake expects two entries. setUp resets the engine singleton and empties the stored token,
 * so each test starts before the handshake, and sign-up and the logins write into the shared
 * DrariLioInfo singleton. One test drives DateConnect directly to check how its queue treats a
 * repeated key.
 */
package com.drarilio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.drarilio.invite.InviteBundle;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.Error;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.tool.EncodeProcessor;
import com.drarilio.tool.Utilities;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectEngineTest {

	/**
	 * Callbacks can arrive off the test thread, so a blocking queue hands them over in arrival
	 * order.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	private Activity activity;
	private ConnectEngine engine;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing the singleton makes getInstance build a fresh engine bound to this test's
		// activity and listener.
		ConnectEngine.instance = null;
		DrariLioInfo.getInstance().setDrarilioToken("");
		engine = ConnectEngine.getInstance(activity);
		// as the login screen's listener: a token goes on to the app's settings at once
		engine.setOnCompleteListener(new OnConnectCompleteListener() {
			@Override
			public void onSuccess(ConnectEngine.API api, JSONObject result) {
				calls.add(api.name());
				if (api == ConnectEngine.API.GET_DRARILIO_TOKEN) {
					engine.getDrarilioInfo();
				}
			}

			@Override
			public void onError(ConnectEngine.ErrorType type, Error error) {
				// An error with an empty code formats as two spaces between type and message, as
				// the assertions below expect.
				calls.add(type + " " + error.getErrorCode() + " " + error.getErrorMessage());
			}
		});
	}

	private String next() throws InterruptedException {
		// Returns null after 20 seconds of silence, which then fails the equality checks instead
		// of hanging the test.
		return calls.poll(20, TimeUnit.SECONDS);
	}

	private void handshake() throws InterruptedException {
		engine.getDrarilioToken();
		assertEquals("GET_DRARILIO_TOKEN", next());
		assertEquals("GET_DRARILIO_INFO", next());
	}

	@Test
	public void handshakeThenSignUpLoginAndQuickLoginFillDrariLioInfo() throws Exception {
		DrariLioInfo info = DrariLioInfo.getInstance();
		handshake();
		// The token is at least 8 characters; the info call then fills the app settings checked
		// below from the server's answer.
		assertTrue(info.getDrarilioToken().length() >= 8);
		assertEquals(Utilities.getString(activity, "Facebook_App_ID"), info.getFacebookAppID());
		assertEquals("1", info.getNormalLoginSwitch());
		assertEquals("0", info.getAdSwitch());
		assertEquals(18, info.getVersion());
		assertEquals("公告", info.getPostTitle());
		assertTrue(info.getBackgroundImageUrl().startsWith("http://api.sdkhost.example/"));
		assertTrue(CONST.FOGET_PASSWORD.endsWith("?session="));

		// The nanoTime suffix gives each run a new account, so sign-up never meets one already
		// stored on the server.
		String account = "player" + System.nanoTime();
		info.setAccount(account);
		info.setPassword("secret");
		engine.signUp();
		assertEquals("SIGN_UP", next());
		// Sign-up leaves isFirstLogin true; a later normal login on the same account clears it and
		// issues a new session for the same user id.
		assertTrue(info.isFirstLogin());
		assertEquals(account, info.getAccount());
		String uid = info.getUserID();
		String session = info.getSession();
		assertFalse(uid.isEmpty() || session.isEmpty());

		engine.normalLogin();
		assertEquals("NORMAL_LOGIN", next());
		assertFalse(info.isFirstLogin());
		assertEquals(uid, info.getUserID());
		assertFalse(session.equals(info.getSession()));

		// Free login uses the Android ID as the account and yields a user different from the
		// signed-up one.
		info.setAndroidID("a1b2c3d4" + System.nanoTime());
		engine.freeLogin();
		assertEquals("FREE_LOGIN", next());
		assertEquals(info.getAndroidID(), info.getAccount());
		assertFalse(uid.equals(info.getUserID()));
	}

	@Test
	public void errorsReachOnErrorWithTheirTypes() throws Exception {
		// a call before the token is refused once, and not sent
		engine.normalLogin();
		// Without a token the call fails locally with an exception text and an empty code, hence
		// the double space after OTHER.
		assertTrue(next().startsWith("OTHER  java.lang.StringIndexOutOfBoundsException"));
		// Nothing else arrives within two seconds, so no request or retry followed the refusal.
		assertNull(calls.poll(2, TimeUnit.SECONDS));

		handshake();
		DrariLioInfo.getInstance().setAccount("player" + System.nanoTime());
		DrariLioInfo.getInstance().setPassword("secret");
		engine.signUp();
		assertEquals("SIGN_UP", next());
		DrariLioInfo.getInstance().setPassword("wrong");
		engine.normalLogin();
		// A wrong password comes back as type OTHER with the server's code 5 and its message.
		assertEquals("OTHER 5 密碼錯誤", next());

		// With the server down the engine reports code -1 with the Disconnect string; finally
		// restarts the server so later steps and tests can reach it.
		StubServer.stop();
		try {
			engine.getDrarilioToken();
			assertEquals("OTHER -1 " + Utilities.getString(activity, "Disconnect"), next());
		} finally {
			StubServer.start();
		}

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the type is DISCONNECT and the code is empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		engine.getDrarilioToken();
		assertEquals("DISCONNECT  " + Utilities.getString(activity, "Disconnect"), next());
	}

	@Test
	public void aKeyQueuedTwiceRunsOnceWithItsLatestUrlAndTheQueueGoesOn() throws Exception {
		String getOAuth = "https://api.sdkhost.example/sdkapi/api/init/getOAuth?prm=";
		IConnectRequest request = new IConnectRequest() {
			@Override
			public void httpResult(JSONObject result, String key) {
				calls.add(key + " " + result.optInt("code"));
			}

			@Override
			public void httpError(int code, String data, ConnectEngine.ErrorType type) {
				calls.add("error " + code);
			}
		};
		DateConnect connect = new DateConnect(activity);
		// The second setAll under the same key replaces the first URL, whose prm is not Base64
		// JSON, so "token" runs once with code 1, "again" still runs as its own key, and nothing
		// follows.
		connect.setAll(request, "token", getOAuth + "x");
		connect.setAll(request, "token", getOAuth + EncodeProcessor.Base64("{}"));
		connect.setAll(request, "again", getOAuth + EncodeProcessor.Base64("{}"));
		connect.startRun();
		assertEquals("token 1", next());
		assertEquals("again 1", next());
		assertNull(calls.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void inviteFriendFillsInviteBundleAndTheInviteCallsReachTheServer() throws Exception {
		handshake();
		String account = "player" + System.nanoTime();
		DrariLioInfo.getInstance().setAccount(account);
		DrariLioInfo.getInstance().setPassword("secret");
		engine.signUp();
		assertEquals("SIGN_UP", next());
		InviteBundle bundle = InviteBundle.getInstance();
		engine.inviteFriend(account, "s1", "r1");
		assertEquals("GET_INVITATION_SETTING", next());
		// A fresh account gets the server's invitation setting: activity fbinvite01, a second
		// condition of 3 and no invites yet.
		assertEquals("fbinvite01", bundle.act_id);
		assertEquals(3, bundle.second_condition);
		assertEquals(0, bundle.invite_count);
		assertEquals(0, bundle.invite_names.length());

		engine.sendInvitation(account, "s1", "r1", bundle.act_id, new JSONObject().put("111", "小明").put("222", "小華"));
		assertEquals("SEND_INVITATION_RECORD", next());
		// Two friends in the JSON give an invite count of 2, and a later GET_INVITATION_SETTING
		// lists their names in the order sent.
		assertEquals(2, bundle.invite_count);
		engine.sendPressLike(account, "s1", "r1", bundle.act_id, "1");
		assertEquals("SEND_PRESS_LIKE", next());
		engine.sendRewardRecord(account, "s1", "r1", bundle.act_id, "first");
		assertEquals("SEND_REWARD_RECORD", next());
		engine.inviteFriend(account, "s1", "r1");
		assertEquals("GET_INVITATION_SETTING", next());
		assertEquals("[\"小明\",\"小華\"]", bundle.invite_names.toString());
		assertTrue(bundle.isLike && bundle.isGetFirstReward);
		assertFalse(bundle.isGetLikeReward || bundle.isGetSecondReward);

		// a reward once and only when earned; an unknown account
		engine.sendRewardRecord(account, "s1", "r1", bundle.act_id, "first");
		// A repeated first reward is refused with code 5, an unearned second one with code 4, and
		// an unknown account with code 2.
		assertEquals("OTHER 5 已領取過此獎勵", next());
		engine.sendRewardRecord(account, "s1", "r1", bundle.act_id, "second");
		assertEquals("OTHER 4 尚未達成領獎條件", next());
		engine.inviteFriend("nobody" + System.nanoTime(), "s1", "r1");
		assertEquals("OTHER 2 帳號不存在", next());
	}
}
