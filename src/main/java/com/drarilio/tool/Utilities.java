/*
 * Static helpers: resource lookups by name in the app's own package, device and connectivity
 * queries, and a blocking HTTP request with retries. All resource getters go through
 * getIdentifier, which yields 0 for an unknown name. executeHttpRequest reports failure through
 * the shared CONST.CONNECT_STATUS_CODE field rather than by exceptions, and reads the body with
 * read().
 */
package com.drarilio.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.drarilio.login.CONST;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 共用工具: 依名稱取得本 App 的資源(找不到時為 0), 裝置資訊與連線
 */
public class Utilities {
	/**
	 * The connect and read timeouts are each 15 seconds, in milliseconds, per attempt.
	 */
	private static final int TIMEOUT = 15000;

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutID(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getItemID(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableID(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleID(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getAminID(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getStringID(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	/**
	 * 找不到時回傳 ""
	 */
	public static String getString(Context context, String name) {
		int id = getStringID(context, name);
		// The check for 0 comes first because Context.getString throws for an unknown resource id.
		return id == 0 ? "" : context.getString(id);
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * App 不在前景時為 true
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list, or one with no process named after the package, counts as
		// background.
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * 送出請求並回傳內容; 失敗時回傳 null, 狀態碼記於 CONST.CONNECT_STATUS_CODE
	 * (-1: 無法連線, 408: 逾時)
	 * @param method 1: GET, 其他: POST (網址的 query 改放在表單內文)
	 * @param tryTimes 嘗試次數
	 */
	public static String executeHttpRequest(String url, int method, int tryTimes) {
		// The reset means tryTimes of 0 returns null with status -1.
		CONST.CONNECT_STATUS_CODE = -1;
		int query = method == 1 ? -1 : url.indexOf('?');
		for (int i = 0; i < tryTimes; i++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(query < 0 ? url : url.substring(0, query)).openConnection();
				connection.setRequestMethod(method == 1 ? "GET" : "POST");
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				if (query >= 0) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(url.substring(query + 1).getBytes("UTF-8"));
					}
				}
				// A non-200 code is stored but does not end the loop, so the next attempt runs and
				// the final code is that of the last attempt.
				CONST.CONNECT_STATUS_CODE = connection.getResponseCode();
				if (CONST.CONNECT_STATUS_CODE == HttpURLConnection.HTTP_OK) {
					return read(connection.getInputStream());
				}
			} catch (SocketTimeoutException e) {
				CONST.CONNECT_STATUS_CODE = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			} catch (IOException e) {
				// Any other IOException, including one while reading a 200 body, leaves the code
				// from an earlier step, or -1 if no attempt got a response, and the loop retries.
				Log.e("Utilities", "executeHttpRequest : " + e.toString());
			} finally {
				if (connection != null) {
					// This also runs for the attempt that returns the body, because the body is
					// fully read before finally executes.
					connection.disconnect();
				}
			}
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) != -1;) {
			out.write(buffer, 0, count);
		}
		in.close();
		// Decoding once at the end keeps multi-byte UTF-8 characters intact when they straddle two
		// 4096-byte reads.
		return out.toString("UTF-8");
	}
}
