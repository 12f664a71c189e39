/*
 * Log levels for AppLog, each carrying the android.util.Log priority used for writing and
 * filtering.
 */
package jp.dorravel.framework.maidengine.util.log;

import android.util.Log;

/**
 * ログレベル.
 * <p/>
 * 値はandroid.util.Logの優先度に対応する.
 */
public enum LogLevel {
	debug(Log.DEBUG),
	error(Log.ERROR);

	/** android.util.Logの優先度 */
	final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
