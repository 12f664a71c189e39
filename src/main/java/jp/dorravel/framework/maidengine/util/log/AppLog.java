package jp.dorravel.framework.maidengine.util.log;

import android.content.Context;
import android.util.Log;

/**
 * アプリ共通のログ出力.
 * <p/>
 * 出力可否, レベルフィルタ, チャンネルフィルタをすべて通ったログだけをタグ付きで書き出す.
 */
public final class AppLog {

	/** ログのタグ */
	private static String sTag = "AppLog";

	/** 出力可否 */
	private static boolean sEnableLog = false;

	/** レベルフィルタ (nullなら全レベル) */
	private static LevelLogFilter sLevelFilter;

	/** チャンネルフィルタ (nullなら全チャンネル) */
	private static ChannelLogFilter sChannelFilter;

	private AppLog() {
	}

	/**
	 * タグにアプリのパッケージ名を使う.
	 * @param context コンテキスト
	 */
	public static void setTag(Context context) {
		sTag = context.getPackageName();
	}

	public static void setEnableLog(boolean enable) {
		sEnableLog = enable;
	}

	public static void setLevelFilter(LevelLogFilter filter) {
		sLevelFilter = filter;
	}

	public static void setChannelFilter(ChannelLogFilter filter) {
		sChannelFilter = filter;
	}

	/**
	 * デバッグログ.
	 * @param channel チャンネル
	 * @param format 書式 (引数がなければそのまま出力)
	 * @param args 書式の引数
	 */
	public static void logd(int channel, String format, Object... args) {
		log(LogLevel.debug, channel, format, args);
	}

	/**
	 * エラーログ.
	 * @param channel チャンネル
	 * @param format 書式 (引数がなければそのまま出力)
	 * @param args 書式の引数
	 */
	public static void loge(int channel, String format, Object... args) {
		log(LogLevel.error, channel, format, args);
	}

	private static void log(LogLevel level, int channel, String format, Object[] args) {
		if (!sEnableLog
				|| (sLevelFilter != null && !sLevelFilter.isLoggable(level))
				|| (sChannelFilter != null && !sChannelFilter.isLoggable(channel))) {
			return;
		}
		String message = (args == null || args.length == 0) ? format : String.format(format, args);
		Log.println(level.priority, sTag, message);
	}
}
