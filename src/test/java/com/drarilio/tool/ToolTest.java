/*
 * Covers several helpers, one test each. AppLaunch's activation is checked through log lines, and
 * ProcessEngine's picture download, cache and failure report run against the stub server. The
 * MessageDialogBuilder dialog is opened and closed, Permission is checked for the permissions it
 * requests, and UpdateAPK is checked for the download it queues.
 */
package com.drarilio.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilio.network.UpdateAPK;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

	/**
	 * Fails unless the tag has exactly one log entry, so a second activation or an extra line
	 * under that tag breaks the test.
	 */
	private static String log(String tag) {
		assertEquals(1, ShadowLog.getLogsForTag(tag).size());
		return ShadowLog.getLogsForTag(tag).get(0).msg;
	}

	@Test
	public void activateAppReachesFacebookAppsFlyerAndAdWords() {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing first keeps log entries from earlier work out of the per-tag counts.
		ShadowLog.clear();
		AppLaunch.getInstance(app).activateApp(app);
		assertTrue(AppLaunch.isActivateApp);
		assertTrue(FacebookSdk.isInitialized());
		// Each library's log line must end with or contain the id read from the app's string
		// resources, e.g. the AdWords line with label activate and value 0.00.
		assertTrue(log("AppEventsLogger").endsWith("appId=" + Utilities.getString(app, "Facebook_App_ID")));
		assertTrue(log("AppsFlyer").endsWith("key=" + Utilities.getString(app, "AppsFlyerDevKey")));
		assertTrue(log("AdWordsConversion").contains("id=" + Utilities.getString(app, "AdWords_Conversion_ID")
				+ " label=activate value=0.00 repeatable=false"));
	}

	@Test
	public void processEngineDownloadsCachesAndReadsBackAndReportsAFailedDownload() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProcessEngine engine = ProcessEngine.getInstance(activity);
		String url = "http://api.sdkhost.example/sdkapi/images/login_background.png";
		String missing = "http://api.sdkhost.example/sdkapi/images/missing.png";
		BlockingQueue<String> results = new LinkedBlockingQueue<>();
		ArrayList<Bitmap> pictures = new ArrayList<>();
		LinkedList<String> urls = new LinkedList<>();
		urls.add(url);
		urls.add(missing);
		// onComplete reports "ok" for a null error and the error's message otherwise; onClose is
		// not used here.
		com.drarilio.invite.OnCompleteListener listener = new com.drarilio.invite.OnCompleteListener() {
			@Override
			public void onComplete(com.drarilio.login.Error error) {
				results.add(error == null ? "ok" : error.getErrorMessage());
			}

			@Override
			public void onClose() {
			}
		};

		// Before the download the picture is not in the cache.
		assertFalse(engine.checkPicture(url));
		// Only the first URL, with a count of 1, is passed as a copy of that sublist.
		engine.downloadPicture(new LinkedList<>(urls.subList(0, 1)), pictures, 1, listener);
		assertEquals("ok", results.poll(20, TimeUnit.SECONDS));
		// The downloaded bitmap is written to the cache, then found and read back, 96 pixels wide.
		assertTrue(engine.writePicture(url, pictures.get(0)));
		assertTrue(engine.checkPicture(url));
		Bitmap cached = engine.readPicture(url);
		assertNotNull(cached);
		assertEquals(96, cached.getWidth());

		pictures.clear();
		engine.downloadPicture(urls, pictures, 2, listener);
		// With both URLs and a count of 2, the missing image ends the run with "Download failed :
		// " and its URL, and its slot in pictures holds null.
		assertEquals("Download failed : " + missing, results.poll(20, TimeUnit.SECONDS));
		assertNull(pictures.get(1));
		// both downloads ran on the one thread the engine keeps
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(engine.toString())).count());
	}

	@Test
	public void messageDialogShowsAndItsButtonClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageDialogBuilder.MessageDialog dialog = new MessageDialogBuilder(activity).setMessage("網路中斷").build().show();
		assertTrue(dialog.isShowing());
		Dialog shown = ShadowDialog.getLatestDialog();
		// The dialog's mainLayout holds the message text at child 0 and the button at child 1.
		ViewGroup panel = shown.findViewById(Utilities.getItemID(activity, "mainLayout"));
		assertEquals("網路中斷", ((TextView) panel.getChildAt(0)).getText().toString());
		panel.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void permissionAsksOnlyForWhatIsNotGranted() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only INTERNET is granted; WRITE_EXTERNAL_STORAGE is left ungranted.
		shadowOf(activity).grantPermissions(Manifest.permission.INTERNET);
		ArrayList<String> wanted = new ArrayList<>();
		wanted.add(Manifest.permission.INTERNET);
		wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Permission permission = Permission.getInstance();
		// checkPermission on both returns true here; getPermissionList then holds only the
		// ungranted storage permission, which the request carries with code 7.
		assertTrue(permission.checkPermission(activity, wanted));
		permission.requestPermissions(activity, permission.getPermissionList(), 7);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
	}

	@Test
	public void updateApkDownloadsTheUpdateUrl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The constructor by itself queues the download; no other call is made.
		new UpdateAPK(activity, "http://api.sdkhost.example/mycard.apk");
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// An unfiltered query lists every download, and its first row must carry the update URL.
		Cursor download = manager.query(new DownloadManager.Query());
		assertTrue(download.moveToFirst());
		assertEquals("http://api.sdkhost.example/mycard.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
	}
}
