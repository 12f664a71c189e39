/*
 * Logs an uncaught exception with the activity class and thread name, finishes the activity, then
 * forwards the exception to the handler that was default when this object was built.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.util.Log;

/**
 * 未處理例外: 記錄後關閉畫面, 再交給原本的處理者
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {
	private Activity activity;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public UncaughtException(Activity activity) {
		this.activity = activity;
		// The handler is captured at construction, so build this object before installing it as
		// the default.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncaughtException", activity.getClass().getName() + " : " + thread.getName(), ex);
		activity.finish();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
