/*
 * Static helpers built around the application context from OfferWallConfig: device checks, MD5
 * hashing, time and duration formatting in seconds, package and process lookups, app and store
 * launching, and URL building. Several methods are thin aliases: now, nowSeconds and getTimeStamp
 * all return currentTime, and the one-argument formatTime returns formatDuration. Methods without
 * a Context parameter need OfferWallConfig to already hold a context.
 */
package tw.drateria.adwall.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.loopj.android.http.AsyncHttpClient;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.RequestParams;

public class AppUtil {
	private static Context context() {
		return OfferWallConfig.getAppContext();
	}

	/** 裝置是否已 root（有 su）或是測試版韌體。 */
	public static boolean isDeviceFlagged() {
		String tags = Build.TAGS;
		// The result is true if any one of three checks matches: a test-keys build tag, or su in
		// either of the two system paths.
		return (tags != null && tags.contains("test-keys"))
				|| new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** MD5，小寫十六進位。 */
	public static String digest(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x on a byte pads to two digits, and a negative byte prints as its unsigned
				// value (-1 gives ff), so the result is always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 目前時間（秒）。 */
	public static int currentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static int now() {
		return currentTime();
	}

	public static int nowSeconds() {
		return currentTime();
	}

	public static int getTimeStamp() {
		return currentTime();
	}

	public static String formatTime(int epochSeconds, String pattern, String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		// Multiplying by 1000L keeps the product a long; 3,000,000 seconds times an int 1000 would
		// pass Integer.MAX_VALUE.
		return format.format(new Date(epochSeconds * 1000L));
	}

	/** 秒數 → HH:mm:ss。 */
	public static String formatDuration(int seconds) {
		// Hours are not capped at 24: 3725 gives 01:02:05, and 90000 gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static String formatTime(int seconds) {
		return formatDuration(seconds);
	}

	public static boolean isInstalled(String packageName) {
		// Only packages with a launcher activity count, so an installed package without one
		// reports false.
		return context().getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	public static ActivityManager.RunningAppProcessInfo getRunningProcess(String packageName) {
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list is treated as empty, and a match needs the process name to equal the
		// package name exactly.
		for (int i = 0; processes != null && i < processes.size(); i++) {
			if (packageName.equals(processes.get(i).processName)) {
				return processes.get(i);
			}
		}
		return null;
	}

	public static boolean isProcessRunning(String packageName) {
		return getRunningProcess(packageName) != null;
	}

	/** 開啟 App。 */
	public static void startApp(String packageName) {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// The context here is the application context rather than an Activity, so a new task
			// is required. Nothing happens when the package has no launch intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context().startActivity(intent);
		}
	}

	/** isUrl 為 false 時 target 是套件名稱。沒有 Play 商店時改用網頁。 */
	public static void openMarket(Context context, String target, boolean isUrl) {
		String url = isUrl ? target : "market://details?id=" + target;
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			String id = Uri.parse(url).getQueryParameter("id");
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	/** 商店連結（market:// 或 Play 商店網頁）轉成 market://details?id=…；其他網址為 null。 */
	public static String findMarketUrl(String url) {
		Uri uri = Uri.parse(url);
		// Opaque URIs such as mailto: have no query parameters, so id stays null and the result is
		// null.
		String id = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
		boolean market = "market".equals(uri.getScheme())
				|| ("play.google.com".equals(uri.getHost()) && url.contains("/store/apps/details"));
		return (market && !StringUtils.isEmpty(id)) ? "market://details?id=" + id : null;
	}

	/** 網址加上識別欄位與 params。 */
	public static String buildUrl(String url, Map<String, ?> params) {
		RequestParams requestParams = new RequestParams();
		// A null map is allowed; in that case only what RequestParams adds by itself ends up in
		// the query.
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				requestParams.put(e.getKey(), e.getValue());
			}
		}
		return AsyncHttpClient.getUrlWithQueryString(false, url, requestParams.build());
	}
}
