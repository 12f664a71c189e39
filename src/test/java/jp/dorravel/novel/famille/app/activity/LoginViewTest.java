/*
 * Runs LoginView end to end against the stub platform server. The flows are the handshake, sign-up
 * with the terms check, account, guest, Facebook and Google logins, a returning account, account
 * pages, forced updates, and an error retry. Server calls finish off the main thread, so waitFor
 * polls a condition while running the main looper. Successful logins end with enterGame, which
 * checks the hand-off to Game. PlatformApi.APPLICATION holds per-test values that change the
 * handshake answer and is cleared after every test.
 */
package jp.dorravel.novel.famille.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.DrarilioLogin.Action;
import com.drarilio.login.Storage;
import com.drarilio.tool.AppLaunch;
import com.drarilio.tool.Utilities;
import com.facebook.AccessToken;

import jp.dorravel.framework.maidengine.model.info.AuthInfo;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;

import drarilio.dorravel.novel.famille.mycard.R;
import stubserver.PlatformApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// a device's package is signed and may draw over other apps; the launcher has activated the app
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("00")};
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The device id differs in every test, and the guest test expects the guest account to
		// equal it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4" + System.nanoTime());
		AppLaunch.getInstance(app).activateApp(app);
	}

	@After
	public void tearDown() {
		// Clears the per-test handshake values so a switch or update set by one test does not
		// reach the next.
		PlatformApi.APPLICATION.clear();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Makes up to 800 passes of 25 ms (about 20 s). Each pass runs the main looper so
		// callbacks posted from background threads arrive before the next check.
		for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the login screen and waits until the handshake has drawn the server's background. */
	private static LoginView start() throws InterruptedException {
		LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
		RelativeLayout root = (RelativeLayout) login.findViewById(R.id.mainLayout);
		waitFor(() -> ((ImageView) root.getChildAt(0)).getDrawable() != null);
		return login;
	}

	private static void click(Activity activity, Action action) {
		// Buttons are found by their Action tag anywhere under the main layout. A tag with no view
		// makes this line throw, which fails the test.
		activity.findViewById(R.id.mainLayout).findViewWithTag(action).performClick();
	}

	private static boolean shown(Activity activity, Action action) {
		View view = activity.findViewById(R.id.mainLayout).findViewWithTag(action);
		// isShown is false when the view or any ancestor is hidden, so a button on a hidden panel
		// counts as not shown.
		return view != null && view.isShown();
	}

	/** The text of the message dialog on top, or null. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Yields null when no dialog was shown, when the latest one is closed, or when it has no
		// view with that id.
		return dialog != null && dialog.isShowing() && dialog.findViewById(0x201) != null
				? ((TextView) dialog.findViewById(0x201)).getText().toString() : null;
	}

	/** The OK button of a message dialog, or the close button of the announcement. */
	private static void pressDialogButton() {
		ShadowDialog.getLatestDialog().findViewById(0x202).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A first login ends on the sub view under the announcement; closing it leaves "enter game". */
	private static void closeAnnouncement(LoginView login) throws InterruptedException {
		// Both conditions must hold: the enter-game button is shown and the latest dialog is open.
		// The dialog's heading text is then checked before it is closed.
		waitFor(() -> shown(login, Action.ENTER_GAME) && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("公告", ((TextView) ShadowDialog.getLatestDialog().findViewById(0x9011)).getText().toString());
		pressDialogButton();
	}

	/** Enter game logs in again with the stored account and starts Game with the user id. */
	private static void enterGame(LoginView login) throws InterruptedException {
		String uid = DrariLioInfo.getInstance().getUserID();
		click(login, Action.ENTER_GAME);
		waitFor(login::isFinishing);
		Intent game = shadowOf(login).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		// The second login must keep the same non-empty user id and copy it into AuthInfo as the
		// uuid.
		assertFalse(uid.isEmpty());
		assertEquals(uid, DrariLioInfo.getInstance().getUserID());
		assertEquals(uid, AuthInfo.getInstance(login).getUuid());
	}

	private static void signUp(LoginView login, String account, String password) {
		click(login, Action.SIGN_UP);
		((EditText) login.findViewById(1048578)).setText(account);
		((EditText) login.findViewById(1048579)).setText(password);
		((EditText) login.findViewById(1048580)).setText(password);
		click(login, Action.SIGN_UP_FINISH);
	}

	@Test
	public void handshakeShowsTheMainViewWithTheServersSwitches() throws Exception {
		// A Facebook switch of "0" disables that login, and pressing it shows the switch's desc
		// text instead.
		PlatformApi.APPLICATION.put("info.fb_login_switch", new JSONObject().put("switch", "0").put("desc", "Facebook 登入維護中"));
		LoginView login = start();
		assertTrue(shown(login, Action.NORMAL_LOGIN));
		// No login has happened yet in this test, so enter game stays hidden.
		assertFalse(shown(login, Action.ENTER_GAME));

		click(login, Action.FACEBOOK_LOGIN);
		assertEquals("Facebook 登入維護中", message());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void signUpNeedsTheTermsThenEntersGame() throws Exception {
		LoginView login = start();
		// This first tick, made before the sign-up form opens, does not count: the submit below
		// still asks for the terms.
		click(login, Action.CHECK_CLAUSE);
		String account = "player" + System.nanoTime() + "@example.com";
		signUp(login, account, "secret");
		assertEquals("請先閱讀並同意服務條款", message());
		pressDialogButton();

		// ticking opens the terms; cancelling them still blocks, confirming lets the sign-up through
		click(login, Action.CHECK_CLAUSE);
		// The dialog captured here is clicked again after the later tick, so that tick must show
		// this same dialog.
		Dialog terms = ShadowDialog.getLatestDialog();
		assertEquals("服務條款", ((TextView) terms.findViewById(513)).getText().toString());
		terms.findViewById(518).performClick();
		click(login, Action.SIGN_UP_FINISH);
		assertEquals("請先閱讀並同意服務條款", message());
		pressDialogButton();
		click(login, Action.CHECK_CLAUSE);
		terms.findViewById(517).performClick();
		assertFalse(terms.isShowing());
		click(login, Action.SIGN_UP_FINISH);

		closeAnnouncement(login);
		// After sign-up the sub view names the new account after the "目前帳號：" label.
		assertEquals("目前帳號：" + account, ((TextView) login.findViewById(69635)).getText().toString());
		enterGame(login);
	}

	@Test
	public void accountLoginWithAWrongPasswordShowsTheErrorThenEntersGame() throws Exception {
		LoginView login = start();
		// nanoTime keeps the account name unique, so signing up cannot collide with an account
		// already known to the server.
		String account = "player" + System.nanoTime();
		signUp(login, account, "secret");
		closeAnnouncement(login);
		// Change account returns to the login form, where fields 6 and 7 take the account and the
		// password.
		click(login, Action.CHANGE_ACCOUNT);

		((EditText) login.findViewById(6)).setText(account);
		((EditText) login.findViewById(7)).setText("wrong");
		click(login, Action.NORMAL_LOGIN);
		// The server checks the password, so the error dialog arrives asynchronously.
		waitFor(() -> message() != null);
		assertEquals("密碼錯誤(Code:5)", message());
		pressDialogButton();
		assertTrue(shown(login, Action.NORMAL_LOGIN));

		((EditText) login.findViewById(7)).setText("secret");
		click(login, Action.NORMAL_LOGIN);
		closeAnnouncement(login);
		enterGame(login);
	}

	@Test
	public void guestLoginSavesAScreenshotAndEntersGame() throws Exception {
		LoginView login = start();
		click(login, Action.FREE_LOGIN);
		closeAnnouncement(login);
		// A guest account is the device's Android ID.
		assertEquals(Utilities.getAndroidID(login), DrariLioInfo.getInstance().getAccount());
		// Exactly one file is expected in the public Pictures directory: the screenshot saved by
		// the guest login.
		assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
		enterGame(login);
	}

	@Test
	public void facebookLoginEntersGame() throws Exception {
		LoginView login = start();
		click(login, Action.FACEBOOK_LOGIN);
		closeAnnouncement(login);
		// The SDK's current Facebook token is the one stored as the platform access token.
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), DrariLioInfo.getInstance().getAccessToken());
		enterGame(login);
	}

	@Test
	public void googleLoginAsksForTheAccountOnceThenEntersGame() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@gmail.com", "com.google"));
		LoginView login = start();
		click(login, Action.GOOGLE_PLUS_LOGIN);
		ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
		// 9000 is the request code of the account chooser. The result below answers it with
		// RESULT_OK and an empty intent.
		assertEquals(9000, chooser.requestCode);
		shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
		closeAnnouncement(login);
		enterGame(login);
	}

	@Test
	public void aReturningUserEntersGameOrChangesAccount() throws Exception {
		LoginView first = start();
		click(first, Action.FACEBOOK_LOGIN);
		closeAnnouncement(first);
		String account = DrariLioInfo.getInstance().getAccount();

		// the stored account opens on "enter game"; it logs in again, shows the announcement, then the game
		LoginView again = start();
		assertTrue(shown(again, Action.ENTER_GAME));
		assertEquals("目前帳號：" + account, ((TextView) again.findViewById(69635)).getText().toString());
		click(again, Action.ENTER_GAME);
		closeAnnouncement(again);
		// The started activity is read here without waiting for the screen to finish, unlike
		// enterGame.
		assertEquals(Game.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(account, DrariLioInfo.getInstance().getAccount());

		// changing the account forgets it and logs out of Facebook
		LoginView third = start();
		click(third, Action.CHANGE_ACCOUNT);
		assertTrue(shown(third, Action.NORMAL_LOGIN));
		// Changing the account empties the stored account key to "" and drops the Facebook token.
		assertEquals("", Storage.getInstance().loadStringData(third, "KEY_OF_ACCOUNT"));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void accountPagesOpenOverTheLoginScreenAndBackClosesThem() throws Exception {
		LoginView login = start();
		click(login, Action.FREE_LOGIN);
		closeAnnouncement(login);
		RelativeLayout root = (RelativeLayout) login.findViewById(R.id.mainLayout);
		// The child count before opening marks the index where the account page's WebView is
		// appended.
		int views = root.getChildCount();
		click(login, Action.ACCOUNT_MANAGER);
		assertTrue(root.getChildAt(views) instanceof WebView);
		// Back returns true when it closes the page. It removes the WebView and leaves the login
		// screen open.
		assertTrue(login.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(views, root.getChildCount());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewerVersionDownloadsTheUpdateInsteadOfLoggingIn() throws Exception {
		String apk = "http://api.sdkhost.example/sdkapi/apk/famille.apk";
		// Version 19 is treated as newer than the installed app. With isUpdate "1" the handshake
		// starts a download of updateURL at once.
		PlatformApi.APPLICATION.put("info.version", 19);
		PlatformApi.APPLICATION.put("info.isUpdate", "1");
		PlatformApi.APPLICATION.put("info.updateURL", apk);
		LoginView login = start();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals(apk, DrariLioInfo.getInstance().getUpdateUrl());

		click(login, Action.FREE_LOGIN);
		// Guest login does not go on: it queues another download, and enter game never appears.
		assertEquals(2, downloads.getRequestCount());
		assertFalse(shown(login, Action.ENTER_GAME));
	}

	@Test
	public void aGameUpdateUrlAsksToUpdateAndLeaves() throws Exception {
		PlatformApi.APPLICATION.put("gameUpdateUrl", "http://game.famille.example/update");
		LoginView login = start();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("遊戲有新版本，請更新後再進行遊戲", shadowOf(update).getMessage().toString());
		// The positive button opens the game update URL in a new activity and finishes the login
		// screen.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://game.famille.example/update", shadowOf(login).getNextStartedActivity().getDataString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void afterARetryAnErrorDialogOnlyCloses() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = network.getActiveNetworkInfo();
		// With no active network the handshake fails at once and shows an error dialog.
		shadowOf(network).setActiveNetworkInfo(null);
		LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
		waitFor(() -> message() != null);
		// The network is restored before OK is pressed, so the retried handshake succeeds and
		// draws the background.
		shadowOf(network).setActiveNetworkInfo(active);
		pressDialogButton();
		RelativeLayout root = (RelativeLayout) login.findViewById(R.id.mainLayout);
		waitFor(() -> ((ImageView) root.getChildAt(0)).getDrawable() != null);

		((EditText) login.findViewById(6)).setText("nobody" + System.nanoTime());
		((EditText) login.findViewById(7)).setText("secret");
		click(login, Action.NORMAL_LOGIN);
		waitFor(() -> message() != null);
		pressDialogButton();
		// Waits 1 s and runs the looper to catch any delayed retry. After a retry has already
		// happened, OK only closes the dialog, so no new message appears.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(message());
	}
}
