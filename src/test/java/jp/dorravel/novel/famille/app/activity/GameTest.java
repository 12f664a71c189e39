/*
 * Drives the Game activity against a stub server started once for the whole class. The tests cover
 * startup with the Noah SDK banner and the conversion flag, the my-page load and the invite id it
 * makes the server save, and notification clearing on resume. They also cover the WebView's
 * progress shown in LoadingView and the native calls the page makes through the JsObject
 * JavaScript interface. Each test stores its own uuid in AuthInfo before building the activity, so
 * page URLs and server records stay apart between tests.
 */
package jp.dorravel.novel.famille.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.dorravel.common.webkit.JsObject;
import jp.dorravel.framework.maidengine.model.info.AuthInfo;
import jp.dorravel.novel.famille.app.view.LoadingView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import drarilio.dorravel.novel.famille.mycard.R;
import stubserver.GameApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	private static ActivityController<Game> startGame(String uuid) {
		// The uuid must be stored before setup, because the my-page URL asserted later carries it.
		AuthInfo.getInstance(RuntimeEnvironment.getApplication()).setUuid(uuid);
		return Robolectric.buildActivity(Game.class).setup();
	}

	private static WebView jsView(Game game) {
		return (WebView) game.findViewById(R.id.js_view);
	}

	/**
	 * Matches a substring in every captured message, whatever its tag.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startsAndRunsTheSdkLifecycle() throws Exception {
		ActivityController<Game> controller = startGame("lifecycle-user");
		Game game = controller.get();

		assertTrue(logged("[banner] check"));
		// Noah connected and put its banner into the game's banner slot
		ViewGroup banner = (ViewGroup) game.findViewById(R.id.noah_banner_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());
		assertTrue(game.getNoahClient().getOfferFlag());
		assertTrue(game.getSharedPreferences("fox", Context.MODE_PRIVATE).getBoolean("conversion_sent", false));

		// the page shows the my-page, and the request has the server save an invite id for the user
		assertEquals("http://game.famille.example/mypage?uuid=lifecycle-user", shadowOf(jsView(game)).getLastLoadedUrl());
		// The stub server saves the invite id on its own thread, so the test polls up to 400 times
		// at 50 ms (about 20 s) before asserting.
		for (int i = 0; i < 400 && GameApi.inviteId("lifecycle-user") == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(GameApi.inviteId("lifecycle-user"));

		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a stale notification so the pause and resume below can show that returning to the
		// game clears it.
		nm.notify(1, new Notification.Builder(game).setSmallIcon(R.drawable.ic_launcher).setContentText("old").build());
		controller.pause().resume();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void loadingViewShowsThePageProgress() {
		Game game = startGame("loading-user").get();
		LoadingView loading = (LoadingView) game.findViewById(R.id.loading_view);
		WebView view = jsView(game);

		// The chrome client is called directly because Robolectric does not load pages or report
		// progress. 42 is shown as "42%", and 100 hides the view.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 42);
		assertTrue(loading.isVisible());
		assertEquals("42%", loading.getProgressText().getText().toString());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertFalse(loading.isVisible());
	}

	@Test
	public void nativeCallsReachTheirMethods() {
		Game game = startGame("native-user").get();
		// The page's bridge object is fetched by its interface name. Its call method takes a path
		// with a query string and returns the answer as a string.
		JsObject js = (JsObject) shadowOf(jsView(game)).getJavascriptInterface(JsObject.INTERFACE_NAME);

		// share: without a LINE app a toast says so; with one, the text goes to it
		js.call("/native/share_line?text=hello");
		// The share result is posted to the main looper, so the looper must run before the toast
		// and the started activity are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LINEのアプリが見つかりません", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
		ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("line");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(line);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(line, filter);
		js.call("/native/share_line?text=" + Uri.encode("一緒に遊ぼう"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("line://msg/text/" + Uri.encode("一緒に遊ぼう"), shadowOf(game).getNextStartedActivity().getDataString());

		// Noah: the offer is enabled after a good connect and shows in the reward slot
		assertEquals("true", js.call("/native/noah_offer_enable"));
		js.call("/native/start_noah?banner=1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, game.findViewById(R.id.noah_reward_layout).getVisibility());
		// A failed connect with code -1 turns the offer flag off again.
		game.onConnect(-1);
		assertEquals("false", js.call("/native/noah_offer_enable"));

		// alarm: set in 60 s with its message, then cancelled
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		js.call("/native/start_alarm?second=60&message=" + Uri.encode("体力が回復しました"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Allows 5000 ms of slack around the requested 60000 ms, measured from the clock read just
		// before the call.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
		// The alarm's PendingIntent carries the message as its "message" extra.
		assertEquals("体力が回復しました", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
		js.call("/native/stop_alarm");
		assertNull(alarms.peekNextScheduledAlarm());

		// a bad value or an unknown path answers "" and leaves the game running
		assertEquals("", js.call("/native/start_alarm?second=soon&message=x"));
		// The rejected value scheduled nothing.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals("", js.call("/native/unknown"));
	}
}
