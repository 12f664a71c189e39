/*
 * Downloads an APK through the system DownloadManager and, once that download finishes, hands the
 * file to the installer; the constructor does all of it.
 */
package com.drarilio.network;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * 下載新版 APK, 完成後交給系統安裝程式
 */
public class UpdateAPK {
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	public UpdateAPK(Activity activity, String updateUrl) {
		final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
		request.setMimeType(APK_TYPE);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		final long downloadId = manager.enqueue(request);

		// Registered on the application context so the listener outlives the activity.
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The completion broadcast is sent for every download, so other ids are skipped
				// and the receiver stays registered.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
					return;
				}
				context.unregisterReceiver(this);
				// Null when the download failed or was removed, in which case nothing is launched.
				Uri apk = manager.getUriForDownloadedFile(downloadId);
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(apk, APK_TYPE);
					// NEW_TASK is needed to start an activity from a receiver context; the read
					// grant lets the installer open the download's content URI.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(install);
				}
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
