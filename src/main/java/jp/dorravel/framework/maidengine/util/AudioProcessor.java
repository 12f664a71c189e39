package jp.dorravel.framework.maidengine.util;

import android.content.Context;

import jp.dorravel.framework.maidengine.util.audio.SoundPlayer;

/**
 * BGM, 効果音, ボイスの再生を管理する.
 * <p/>
 * 種類ごとにSoundPlayerを一つ持ち, 同じ種類の音は新しい再生で置き換わる.
 */
public final class AudioProcessor {

	private static SoundPlayer sBgm;
	private static SoundPlayer sSe;
	private static SoundPlayer sVoice;

	private AudioProcessor() {
	}

	/**
	 * 初期化.
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		sBgm = new SoundPlayer(app);
		sSe = new SoundPlayer(app);
		sVoice = new SoundPlayer(app);
	}

	/**
	 * BGMを再生する.
	 * @param path アセットのパス, または絶対パス
	 * @return 再生開始可否
	 */
	public static boolean playBgm(String path) {
		return sBgm.play(path);
	}

	public static boolean pauseBgm() {
		return sBgm.pause();
	}

	public static boolean resumeBgm() {
		return sBgm.resume();
	}

	public static boolean stopBgm() {
		return sBgm.stop();
	}

	/**
	 * 効果音を再生する.
	 * @param path アセットのパス, または絶対パス
	 * @return 再生開始可否
	 */
	public static boolean playSe(String path) {
		return sSe.play(path);
	}

	/**
	 * ボイスを再生する.
	 * @param path アセットのパス, または絶対パス
	 * @return 再生開始可否
	 */
	public static boolean playVoice(String path) {
		return sVoice.play(path);
	}
}
