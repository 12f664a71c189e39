/*
 * Drives the SDK's own activities the way a user would, against the stub server. It covers the
 * offer wall, a mission from start to reward, the user centre with login, SMS password and logout,
 * exchange and its records, the phone and feedback forms, and the paged reply list. device picks a
 * fresh Android ID, initializes the SDK and waits for its config. open builds activities and
 * records their controllers for tearDown. Started activities are only recorded, so each step opens
 * the next screen from the Intent it started. Views are found by type or exact text through
 * depth-first searches that skip invisible branches, and post changes server state directly.
 */
package tw.drateria.adwall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OfferWallApi;
import stubserver.StubServer;
import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLLoginActivity;
import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.LoadConfigTask;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.ConfigManager;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;

/** The offer wall's own screens, driven as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallScreensTest {
	private Application app;
	/**
	 * Controllers in the order they were opened; tests reach back into it by index to pause and
	 * resume an earlier screen.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		ServiceLocator.get(InstalledPackages.class).getPackages().clear();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			// Only controllers made by open are in this list; any controller built directly must
			// be closed by the test itself.
			c.pause().stop().destroy();
		}
	}

	/** A device of its own, the SDK initialized on it, its config loaded. */
	private void device(String androidId) throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		// Every device uses the same user, so only the Android ID tells the devices apart.
		OLOfferWall.initialize(app, "user", "");
		ApiClient.getInstance().execute(LoadConfigTask.class);
		// Waits until getPointsMode returns 1, the value set once the loaded config arrives.
		waitFor(() -> ConfigManager.getInstance().getPointsMode() == 1);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private OLCommActivity comm(String widget) {
		// The widget extra chooses which screen OLCommActivity shows.
		return open(OLCommActivity.class, new Intent(app, OLCommActivity.class).putExtra("widget", widget));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The first visible view of a type in a tree, depth first. */
	private static <T> T find(View root, Class<T> type) {
		// A view that is INVISIBLE or GONE ends the search of its whole branch.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		} else if (type.isInstance(root)) {
			return type.cast(root);
		}
		// The loop condition also stops at once when the view is not a group.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a visible list under root with at least rows rows; returns it. */
	private static ListView list(View root, int rows) throws InterruptedException {
		ListView[] list = {null};
		// The list is found again on each poll, and the assignment inside the lambda keeps the
		// last one found, so a successful wait hands it back.
		waitFor(() -> (list[0] = find(root, ListView.class)) != null && list[0].getAdapter().getCount() >= rows);
		return list[0];
	}

	private static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		} else if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return (dialog == null || !dialog.isShowing()) ? null : dialog;
	}

	private static String dialogMessage() {
		// dialog() is called twice, and both calls see the same dialog unless another one shows in
		// between.
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	private static void post(String code, String body) throws Exception {
		// Posts a form body under the given request code straight to the server, changing server
		// state behind the screens; anything but HTTP 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.offerwall.example/offerwall/" + code).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void wallListsMissionsAndAMissionRunsToItsReward() throws Exception {
		device("android-wall");
		String[] closed = {null};
		// The close callback receives a string; the test expects the point total there.
		OLOfferWall.openOfferWall(app, result -> closed[0] = result);
		// This controller is not put in opened, so the test destroys it itself at the end.
		ActivityController<OLOfferWallActivity> wall = Robolectric.buildActivity(OLOfferWallActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ListView missions = list(screen(wall.get()), 3);
		assertNotNull(text(missions.getAdapter().getView(1, null, missions), "方塊拼圖"));

		// the install-only offer: start it, go to the market, install, claim
		missions.performItemClick(null, 1, 1);
		// Built through open while opened is still empty, so this mission screen becomes
		// opened.get(0).
		Activity mission = open(OLCommActivity.class, shadowOf(wall.get()).getNextStartedActivity());
		waitFor(() -> text(screen(mission), "領取任務") != null);
		SkinnedButton button = find(screen(mission), SkinnedButton.class);
		button.performClick();
		// 133, or 26 with the reserved time when the screen's own resume refresh saw the reply first
		List<String> started = List.of(StringResources.get(133), String.format(StringResources.get(26), "24" + StringResources.get(31)));
		waitFor(() -> dialog() != null && started.contains(shadowOf(dialog()).getTitle().toString()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The market Intent is recorded on the mission screen once the positive button is pressed.
		assertEquals("market://details?id=com.offerwall.demo.puzzle", shadowOf(mission).getNextStartedActivity().getDataString());
		assertNotNull(text(screen(mission), "前往下載"));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.offerwall.demo.puzzle";
		shadowOf(app.getPackageManager()).installPackage(info);
		// Pausing and resuming the mission screen runs its resume refresh, which notices the newly
		// installed package.
		opened.get(0).pause().resume();
		waitFor(() -> text(screen(mission), "領取獎勵") != null);
		ShadowLog.clear();
		// The same button view is reused; only its label has changed.
		button.performClick();
		waitFor(() -> StringResources.get(41).equals(dialogMessage()));
		assertNotNull(text(screen(mission), "已完成"));
		waitFor(() -> ShadowLog.getLogsForTag("offerwalldemo").stream().anyMatch(l -> l.msg.equals("amount: 20")));

		// back on the wall: the row is done; the exchange tab lists the goods; closing reports the points
		wall.pause().resume();
		waitFor(() -> OfferWallPrefs.getInstance().getPoints() == 20
				&& text(missions.getAdapter().getView(1, null, missions), "已完成") != null);
		text(screen(wall.get()), "兌換").performClick();
		assertEquals(2, list(screen(wall.get()), 2).getAdapter().getCount());
		// finish and then destroy; by the time destroy returns, the callback must already hold the
		// points.
		wall.get().finish();
		wall.pause().stop().destroy();
		assertEquals("20", closed[0]);
	}

	@Test
	public void missionScreenShowsTheServersRefusals() throws Exception {
		device("android-refused");
		Intent mission = new Intent(app, OLCommActivity.class).putExtra("widget", "mission");
		// Mission id 999 with an unknown package makes the server refuse, and the screen shows its
		// message.
		Activity unknown = open(OLCommActivity.class, new Intent(mission).putExtra("id", 999).putExtra("package", "com.example.none"));
		waitFor(() -> text(screen(unknown), "任務不存在") != null);

		// the offer is done meanwhile (on another screen): the start is refused, and the button says so
		Activity puzzle = open(OLCommActivity.class, mission.putExtra("id", 102).putExtra("package", "com.offerwall.demo.puzzle"));
		waitFor(() -> text(screen(puzzle), "領取任務") != null);
		// Posting 1011 and then 1015 for mission 102 makes the server treat it as done for this
		// device before the start button is pressed.
		post("1011", "androidId=android-refused&missionId=102");
		post("1015", "androidId=android-refused&missionId=102");
		find(screen(puzzle), SkinnedButton.class).performClick();
		waitFor(() -> "您已完成此任務".equals(dialogMessage()));
		assertNotNull(text(screen(puzzle), "已完成"));
	}

	@Test
	public void userCentreShowsAccountAndPointsAfterLoginAndLogsOut() throws Exception {
		device("android-member");
		// The same two posts earn this device the mission's 20 points before the user centre
		// opens.
		post("1011", "androidId=android-member&missionId=102");
		post("1015", "androidId=android-member&missionId=102");

		Activity wall = open(OLOfferWallActivity.class, new Intent(app, OLOfferWallActivity.class));
		((View) text(screen(wall), "會員中心").getParent()).performClick();
		Activity centre = open(OLCommActivity.class, shadowOf(wall).getNextStartedActivity());
		waitFor(() -> text(screen(centre), "20") != null);
		// The dashes are shown in the account slot while no one is logged in.
		assertNotNull(text(screen(centre), "--"));

		// the help page, from the stand-in server
		((View) text(screen(centre), "常見問題").getParent()).performClick();
		Intent help = shadowOf(centre).getNextStartedActivity();
		String url = ApiUrls.getInstance().getUrl(2006);
		// The help page URL comes from key 2006 and travels in the url extra.
		assertEquals(url, help.getStringExtra("url"));
		Activity page = open(OLWebViewActivity.class, help);
		assertEquals(url, shadowOf(find(screen(page), WebView.class)).getLastLoadedUrl());
		// Robolectric's WebView only records the URL, so the page is fetched directly to check its
		// content.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("忘記密碼"));
		}

		((View) text(screen(centre), "登入").getParent()).performClick();
		Activity login = open(OLLoginActivity.class, shadowOf(centre).getNextStartedActivity());
		EditText account = find(screen(login), PhoneEditText.class);
		account.setText("0911222333");
		// Submitting with only the account filled gives toast 169.
		find(screen(login), SubmitButton.class).performClick();
		assertEquals(StringResources.get(169), ShadowToast.getTextOfLatestToast());
		// no password yet: the link opens the SMS password screen with the number typed
		text(screen(login), StringResources.get(168)).performClick();
		Activity sms = open(OLCommActivity.class, shadowOf(login).getNextStartedActivity());
		find(screen(sms), SendButton.class).performClick();
		waitFor(() -> "密碼簡訊發送成功".equals(dialogMessage()));
		// The password is the digits of the SMS text the server stored for this number.
		String password = OfferWallApi.sms("0911222333").replaceAll("\\D", "");
		// The password field is the second child of the account field's parent.
		EditText secret = (EditText) ((ViewGroup) account.getParent()).getChildAt(1);
		// One extra digit makes the password wrong, so the server's refusal is seen first.
		secret.setText(password + "0");
		find(screen(login), SubmitButton.class).performClick();
		waitFor(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
		secret.setText(password);
		find(screen(login), SubmitButton.class).performClick();
		waitFor(login::isFinishing);

		// Index 1 is the user centre (index 0 is the wall); resuming it refreshes the account and
		// points.
		opened.get(1).pause().resume();
		// Also waits for the refreshing flag to drop, so the points check below is not read
		// mid-refresh.
		waitFor(() -> text(screen(centre), "0911222333") != null && !((UserCenterWidget) find(screen(centre), BaseWidget.class)).refreshing);
		assertNotNull(text(screen(centre), "20"));
		assertTrue(OfferWallPrefs.getInstance().isLoggedIn());

		// the points record (behind the login): the reward earned
		((View) text(screen(centre), StringResources.get(47)).getParent()).performClick();
		Activity records = open(OLCommActivity.class, shadowOf(centre).getNextStartedActivity());
		ListView list = list(screen(records), 1);
		assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("方塊拼圖  +20\n"));

		((View) text(screen(centre), "登出").getParent()).performClick();
		// The first DialogButton found depth first in the latest dialog confirms the logout.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DialogButton.class).performClick();
		assertNotNull(text(screen(centre), "--"));
		assertFalse(OfferWallPrefs.getInstance().isLoggedIn());
	}

	@Test
	public void exchangeLowersThePointsAndShowsInTheExchangeRecord() throws Exception {
		device("android-exchange");
		post("1011", "androidId=android-exchange&missionId=102");
		post("1015", "androidId=android-exchange&missionId=102");
		Activity wall = open(OLOfferWallActivity.class, new Intent(app, OLOfferWallActivity.class));
		// Opening the wall brings the 20 points from the server.
		waitFor(() -> OfferWallPrefs.getInstance().getPoints() == 20);
		text(screen(wall), "兌換").performClick();
		// Row 1 of the exchange list is the item that costs 20 points.
		list(screen(wall), 2).performItemClick(null, 1, 1);
		Activity exchange = open(OLCommActivity.class, shadowOf(wall).getNextStartedActivity());
		waitFor(() -> text(screen(exchange), "20 點") != null && text(screen(exchange), "點數：20") != null);
		SkinnedButton button = find(screen(exchange), SkinnedButton.class);
		button.performClick();
		// Not logged in yet, so the exchange gives toast 74.
		assertEquals(StringResources.get(74), ShadowToast.getTextOfLatestToast());

		// 1004 has an SMS password sent for the number and 1001 logs in with it. setId then stores
		// the account in the local prefs.
		post("1004", "androidId=android-exchange&country=TW&phone=0933444555");
		post("1001", "androidId=android-exchange&account=0933444555&password=" + OfferWallApi.sms("0933444555").replaceAll("\\D", ""));
		OfferWallPrefs.getInstance().setId("0933444555");
		button.performClick();
		waitFor(() -> StringResources.get(170).equals(dialogMessage()));
		// 20 - 20 leaves 0 points.
		assertNotNull(text(screen(exchange), "點數：0"));
		// too few points left: the server's message, and nothing changes
		button.performClick();
		waitFor(() -> "點數不足，無法兌換".equals(dialogMessage()));
		assertNotNull(text(screen(exchange), "點數：0"));

		// comm opens a fresh user centre directly, without going through the wall.
		Activity centre = comm("userCenter");
		((View) text(screen(centre), StringResources.get(151)).getParent()).performClick();
		Activity records = open(OLCommActivity.class, shadowOf(centre).getNextStartedActivity());
		ListView list = list(screen(records), 1);
		assertEquals(1, list.getAdapter().getCount());
		// A spend shows as minus 20 after the item's name.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("遊戲鑽石 10 顆  -20\n"));
		// The points record lists at least the earning and the spend, with the spend in row 0.
		ListView points = list(screen(comm("recordList")), 2);
		assertTrue(((TextView) points.getAdapter().getView(0, null, points)).getText().toString().startsWith("遊戲鑽石 10 顆  -20\n"));
	}

	@Test
	public void phoneScreenRefusesAnEmptyNumberAndSendsAFilledOne() throws Exception {
		device("android-phone");
		Activity activity = comm("changePassword");
		PhoneVerifyView screen = find(screen(activity), PhoneVerifyView.class);
		SendButton send = find(screen(activity), SendButton.class);
		// An empty number is refused with a toast.
		send.performClick();
		assertEquals("請填寫手機號碼", ShadowToast.getTextOfLatestToast());

		screen.phoneInput.setPhone("0922333444");
		send.performClick();
		waitFor(() -> "密碼簡訊發送成功".equals(dialogMessage()));
		// A successful send clears the phone input.
		assertEquals("", screen.phoneInput.getPhone().toString());
		// The server's SMS text ends in a space and a six-digit code.
		assertTrue(OfferWallApi.sms("0922333444").matches(".* \\d{6}"));

		// a number the server refuses: its message
		screen.phoneInput.setPhone("123");
		send.performClick();
		waitFor(() -> "手機號碼格式錯誤".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackFormRefusesAnEmptyTopicAndSubmitsWithAPicture() throws Exception {
		device("android-feedback");
		Activity activity = comm("feedback");
		SubmitButton submit = find(screen(activity), SubmitButton.class);
		submit.performClick();
		// An empty topic gives toast 80.
		assertEquals(StringResources.get(80), ShadowToast.getTextOfLatestToast());

		// a picture picked (request code 10) joins the form
		Uri picture = Uri.parse("content://media/external/images/1");
		// Three bytes are registered for the URI so the form can read the picked picture.
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		int cells = find(screen(activity), FlowLayout.class).getChildCount();
		((ViewGroup) find(screen(activity), FlowLayout.class).getChildAt(cells - 1)).getChildAt(0).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning the URI adds exactly one cell.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(cells + 1, find(screen(activity), FlowLayout.class).getChildCount());

		find(screen(activity), TopicInput.class).setText("點數沒有入帳");
		find(screen(activity), ContentInput.class).setText("完成任務後沒有拿到點數");
		submit.performClick();
		waitFor(() -> StringResources.get(136).equals(dialogMessage()));
		// A successful submit clears the topic.
		assertEquals("", find(screen(activity), TopicInput.class).getText().toString());
	}

	@Test
	public void replyListLoadsPagesAndOpensAThread() throws Exception {
		device("android-reply");
		// Twelve tickets is more than the first page of ten can show.
		for (int i = 1; i <= 12; i++) {
			post("1024", "androidId=android-reply&type=q&topic=問題" + i + "&content=內容" + i);
		}
		Activity activity = comm("feedbackRecord");
		ListView list = list(screen(activity), 10);
		// Selecting the last row scrolls to the end, which loads the second page of two.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == 12);

		// Topic 1, the oldest ticket, sits in row 11, so the list is newest first.
		View row = list.getAdapter().getView(11, null, list);
		assertNotNull(text(row, "問題1"));
		assertEquals(View.VISIBLE, row.findViewWithTag("unread").getVisibility());
		list.performItemClick(row, 11, 11);
		// The unread marker hides at once on the click, before the thread loads.
		assertEquals(View.INVISIBLE, row.findViewWithTag("unread").getVisibility());
		waitFor(() -> dialog() != null && text(dialog().getWindow().getDecorView(), "內容1") != null);
		assertNotNull(text(dialog().getWindow().getDecorView(), "問題1"));

		// a new ticket: a pull down from the top reloads the first page
		post("1024", "androidId=android-reply&type=q&topic=問題13&content=內容13");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		PullRefressListView pull = find(screen(activity), PullRefressListView.class);
		long now = SystemClock.uptimeMillis();
		// Down at y=10, move to 400, up at 400: a 390-pixel drag from the top triggers the reload.
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
		}
		// After the reload the new ticket is in row 0.
		waitFor(() -> text(list.getAdapter().getView(0, null, list), "問題13") != null);
	}
}
