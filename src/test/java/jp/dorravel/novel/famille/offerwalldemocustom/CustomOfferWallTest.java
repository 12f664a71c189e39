/*
 * Drives the custom offer wall's list and detail activities under Robolectric against the server
 * that StubServer.start() brings up before each test. Each test opens the wall under its own
 * Android ID, so the server treats it as a separate device. It then idles the main looper until
 * background replies land and taps through the detail screen. The wall and detail controllers are
 * kept in fields so tearDown can take both through pause, stop and destroy. openWall, openDetail,
 * waitFor and dialogMessage are the steps the tests chain together.
 */
package jp.dorravel.novel.famille.offerwalldemocustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowLog;

import drarilio.dorravel.novel.famille.mycard.R;
import stubserver.StubServer;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;
import tw.drateria.adwall.receiver.PackageChangeReceiver;

@RunWith(RobolectricTestRunner.class)
public class CustomOfferWallTest {
	private Application app;
	/**
	 * Set by openWall, which every test calls; tearDown destroys it with no null check.
	 */
	private ActivityController<CustomOfferWallActivity> wall;
	/**
	 * Set only by openDetail, so it stays null in any test that never opens the detail screen, and
	 * tearDown checks for that.
	 */
	private ActivityController<CustomOfferDetailActivity> detail;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// the installed-package cache is process-wide; each test has its own package manager
		ServiceLocator.get(InstalledPackages.class).getPackages().clear();
	}

	@After
	public void tearDown() {
		if (detail != null) {
			detail.pause().stop().destroy();
		}
		wall.pause().stop().destroy();
	}

	/**
	 * Polls up to 1000 times, 20 ms apart, running queued main-looper tasks each time so callbacks
	 * posted from HTTP threads get delivered. It then asserts the condition, so a timeout fails
	 * the test instead of returning quietly.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown or the latest one is dismissed, so callers can
		// compare with expected.equals(...) without a null check.
		return (dialog == null || !dialog.isShowing()) ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Opens the wall as a device of its own, waits for the list, returns it. */
	private ListView openWall(String androidId) throws InterruptedException {
		// The ID is written before the activity is built, so the wall reports it to the server. A
		// distinct ID per test keeps server state recorded for one test's device from affecting
		// another.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		wall = Robolectric.buildActivity(CustomOfferWallActivity.class).setup();
		ListView list = wall.get().findViewById(R.id.listview);
		// The wall counts as loaded only once the adapter holds all three offers the server lists.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	/** Taps a row and opens the detail screen it starts; waits for the offer. */
	private Button openDetail(ListView list, int row) throws InterruptedException {
		// With a null view, performItemClick only fires the item listener. Robolectric records the
		// started activity without launching it, so the recorded Intent is replayed into a new
		// controller.
		list.performItemClick(null, row, row);
		detail = Robolectric.buildActivity(CustomOfferDetailActivity.class, shadowOf(wall.get()).getNextStartedActivity()).setup();
		// The scroll view is polled until it becomes visible, which is the sign that the offer has
		// loaded.
		waitFor(() -> detail.get().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return detail.get().findViewById(R.id.obtain_offer);
	}

	@Test
	public void listsOffersFromTheServer() throws Exception {
		ListView list = openWall("android-list");
		// Row 1 is built straight from the adapter, so the bound texts are checked without
		// scrolling or layout.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("方塊拼圖", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("+20 點", ((TextView) row.findViewById(R.id.rewards)).getText().toString());
		// The remaining count changes as devices take places, so only its shape is checked.
		assertTrue(((TextView) row.findViewById(R.id.remain)).getText().toString().matches("剩餘名額：\\d+"));
	}

	@Test
	public void detailButtonRunsTheMissionToTheRewardBroadcast() throws Exception {
		String pkg = "com.offerwall.demo.farm";
		Button button = openDetail(openWall("android-flow"), 0);
		assertEquals("領取任務", button.getText().toString());

		// start: the server reserves the offer, the helper sends the user to the market
		button.performClick();
		// The start is accepted once the dialog shows string 133. Pressing its positive button and
		// idling the looper lets the market Intent be recorded.
		waitFor(() -> StringResources.get(133).equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + pkg, shadowOf(detail.get()).getNextStartedActivity().getDataString());

		// the app is installed and then runs for the 5 seconds the offer asks
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Listing a running process named after the package is what lets the run-time check see
		// the app as running.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, Integer.MAX_VALUE, null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// as the system sends it (Robolectric keeps only the actions of a manifest filter, so the receiver is named)
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setClass(app, PackageChangeReceiver.class));
		ProgressBar progress = detail.get().findViewById(R.id.progressBar);
		// The label change and a full bar (progress 100) are both needed, so this wait covers the
		// whole required run time and not just the install.
		waitFor(() -> "領取獎勵".equals(button.getText().toString()) && progress.getProgress() == 100);

		// install and run-time checks pass; the reward reaches the host's receiver
		ShadowLog.clear();
		button.performClick();
		// The host app logs the reward under this tag, and this offer is expected to pay 50.
		waitFor(() -> ShadowLog.getLogsForTag("offerwalldemo").stream().anyMatch(l -> l.msg.equals("amount: 50")));
		waitFor(() -> StringResources.get(41).equals(dialogMessage()));
		assertEquals("已完成", button.getText().toString());
	}

	@Test
	public void failedStartShowsTheServersMessage() throws Exception {
		// The detail screen is opened first, so it still shows the offer as open when the server's
		// last place goes.
		Button button = openDetail(openWall("android-full"), 2);
		// another device takes the offer's last place first
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.offerwall.example/offerwall/1011").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("androidId=other-device&missionId=103".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());

		button.performClick();
		// The dialog is expected to carry the server's refusal text rather than a local string.
		waitFor(() -> "本任務名額已滿".equals(dialogMessage()));
	}
}
