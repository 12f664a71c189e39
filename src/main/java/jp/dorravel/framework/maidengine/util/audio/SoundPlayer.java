package jp.dorravel.framework.maidengine.util.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * BGM,またはSE再生を行うビジネスクラス.
 * <p/>
 * ソースのロード,再生,停止のハンドリングを行う.
 */
public class SoundPlayer implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	/** メディアコントローラ */
	private MediaPlayer mMediaPlayer;

	/** コンテキスト */
	private Context mContext;

	/** 音量 */
	private float mVolume;

	/** 再生が終了したか */
	private boolean mIsFinished;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public SoundPlayer(Context context) {
		mContext = context;
		mVolume = 1.0f;
		mIsFinished = false;
	}

	/**
	 * MediaPlayerインスタンス生成 抽象化する場合はオーバライドして MediaPlayerインスタンスを返す.
	 * @return MediaPlayerインスタンス
	 */
	protected MediaPlayer createPlayer() {
		return new MediaPlayer();
	}

	/**
	 * MediaPlayerでのメディア資源の再生
	 * @param mediaFile メディアファイル
	 * @return 再生開始可否
	 */
	public boolean play(String mediaFile) {

		boolean result = true;

		AppLog.logd(256, "[sound_player] play %s", mediaFile);

		// Any earlier player is released first, so only one MediaPlayer is held at a time and a
		// new play() cuts off the current sound.
		stop();

		try {
			mMediaPlayer = open(mediaFile);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			// Subclasses can override setConfig to choose a different stream type for each newly
			// opened player; it takes effect only before the player is prepared.
			setConfig(mMediaPlayer);

			// prepareAsync returns at once and playback starts later in onPrepared, so a true
			// result only means setup was accepted. Later failures arrive in onError, not as
			// IOException.
			mMediaPlayer.prepareAsync();

			// 保持している音量を新しいプレイヤーに反映する.
			setVolume(mVolume);

		}
		catch (IOException e) {
			// 何も出来ないので書き出して終わり.
			e.printStackTrace();

			// If open() threw, mMediaPlayer is still null from the first stop(), so this returns
			// false and no player is left held.
			stop();
			result = false;
		}
		return result;
	}

	/**
	 * メディアファイルの再生時間を返す. 何かしらの理由でファイルの再生時間の取得に失敗した場合は引数defTime の値を返す.
	 * @param mediaFile ファイルパス
	 * @param defTime ファイルの再生時間を取得できなかった場合の代替値
	 * @return ファイルの再生時間
	 */
	public long getDurationTime(String mediaFile, long defTime) {

		long songDuration = 0;
		// This reuses mMediaPlayer, so asking for a duration ends whatever is playing now.
		stop();

		try {
			mMediaPlayer = open(mediaFile);

			// prepare() is synchronous and blocks until the file is ready, unlike the prepareAsync
			// path in play().
			mMediaPlayer.prepare();

			// getDuration can return -1 when no duration is available; that value is passed back
			// as is, and defTime is used only on IOException.
			songDuration = mMediaPlayer.getDuration();
			stop();
		}
		catch (IOException e) {
			e.printStackTrace();
			stop();
			songDuration = defTime;
		}

		return songDuration;
	}

	/**
	 * メディアファイルの準備 子クラスにてオーバーライドすることで拡張ファイルに対応可能
	 * @param mediaFile メディアファイル名
	 * @return 準備されたMediaPlayerインスタンス
	 * @throws IOException ファイルの読み込みに失敗
	 */
	protected MediaPlayer open(String mediaFile) throws IOException {
		// zip読み込み対応
		String checkFile = mediaFile.toLowerCase();
		if (checkFile.endsWith(".zip")) {
			// The ".zip" suffix is checked case-insensitively but removed from the original
			// string, so "bgm/Title.ogg.ZIP" becomes "bgm/Title.ogg".
			mediaFile = mediaFile.substring(0, (mediaFile.length() - 4));
			AppLog.logd(256, "[sound_player] !! zip extension removed : %s", mediaFile);
		}

		MediaPlayer mp = createPlayer();

		try {
			// A leading "/" means an absolute file path; anything else is a path relative to the
			// assets root.
			if (mediaFile.startsWith("/")) {
				// 絶対パス指定の場合はファイルから読み込む
				File f = new File(mediaFile);

				if (!f.exists()) {
					throw new IOException(String.format("file not exist: %s", f.getPath()));
				}

				FileInputStream fis = new FileInputStream(f);
				mp.setDataSource(fis.getFD());
				// setDataSource has already taken the descriptor, so the stream can be closed here.
				fis.close();
			}
			else {
				// それ以外はアセットから読み込む
				AssetFileDescriptor afd = mContext.getAssets().openFd(mediaFile);
				// The asset descriptor points into the package file, so the offset and length are
				// needed to select just this entry. As with the file, it can be closed then.
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
		}
		catch (IOException e) {
			// 読み込めなかったプレイヤーは解放する.
			mp.release();
			throw e;
		}

		return mp;
	}

	/**
	 * MediaPlayer設定（オーディオストリーム種別の設定）.
	 * @param mp 準備されたMediaPlayerインスタンス
	 */
	protected void setConfig(MediaPlayer mp) {
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 再生の停止.
	 * @return 停止処理の可否
	 */
	public boolean stop() {
		boolean result = true;
		if (mMediaPlayer != null) {
			// stop() is called only while playing. reset and release always run, and the field is
			// cleared so later calls see null.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		else {
			//何度も呼び出されることを考慮してfalseを返す
			result = false;
		}

		return result;
	}

	/**
	 * 再生再開.
	 * @return 再生再開処理の可否
	 */
	public boolean resume() {
		boolean result = false;
		if ((mMediaPlayer != null)
				&& (!mMediaPlayer.isPlaying())
				&& (!mIsFinished))  //再生が終了済みの場合は再開しない
		{
			// The track is not restarted after onCompletion has set mIsFinished.
			mMediaPlayer.start();
			result = true;
		}
		return result;
	}

	/**
	 * 再生の一時停止.
	 * @return 再生中断処理の可否
	 */
	public boolean pause() {
		boolean result = false;
		if (mMediaPlayer != null) {
			try {
				// pause() throws IllegalStateException in states where pausing is not allowed;
				// that case returns false.
				mMediaPlayer.pause();
				result = true;
			}
			catch (IllegalStateException e) {
				//再生開始されていない状態で一時停止が呼ばれた場合の
				//IllegalStateExceptionをキャッチしておく
			}
		}
		return result;
	}

	/**
	 * 再生状態の判定.
	 * @return 再生状態ならtrue、それ以外の場合はfalse
	 */
	public boolean isPlaying() {
		return (mMediaPlayer == null) ? false : mMediaPlayer.isPlaying();
	}

	/**
	 * 音量の設定 (0.0f <= volume <= 1.0f)の範囲で音量を設定する.
	 * @param value 音量
	 */
	public void setVolume(float value) 
	{
		
		AppLog.logd(256, "[sound_player] setVolume %f", value);

		//最小値未満は最小値に置き換え
		if (value < 0.0f) {
			// Out-of-range values are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0. The
			// value is kept even with no player, and play() applies it to the next one.
			value = 0.0f;
		}
		
		//最大値を超過は最大値に置き換え
		if (value > 1.0f) {
			value = 1.0f;
		}
		
		mVolume = value;
		
		//MediaPlayerに設定するのはMediaPlayerの扱う値の範囲内に置き換えた値.
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(value, value);
		}
	}

	/**
	 * 現在設定されている音量取得 setVolume()で指定している値が渡される. isPlaying()の状態にかかわらずmVolumeを返す
	 * @return 音量
	 */
	public float getVolume() {
		AppLog.logd(256, "[sound_player] getVolume %f", mVolume);
		return mVolume;
	}

	/**
	 * Called when the media file is ready for playback.
	 * @see MediaPlayer.OnPreparedListener.onPrepared
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		AppLog.logd(256, "[sound_player] onPrepared");
		
		if (mp != null) {
			try {
				// Clearing the flag before start lets resume() work again for the new track.
				mIsFinished = false;  //再生状態を「再生終了していない」にしてから再生開始.
				
				mp.start();
			}
			catch (Exception e) {
				AppLog.loge(256, "[sound_player] Exception raise when start SoundPlayer : %s", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see MediaPlayer.OnErrorListener.onError
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String whatStr = "-";
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			whatStr = "server_died";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			whatStr = "unknown";
			break;
		default:
			break;
		}

		String extraStr = "-";
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			extraStr = "io";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			extraStr = "malformed";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			extraStr = "timed_out";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			extraStr = "unsupported";
			break;

		default:
			break;
		}

		AppLog.logd(256, "[sound_player] onError what:%s extra:%s", whatStr, extraStr);

		// Returning false makes MediaPlayer also call onCompletion, so an error leaves mIsFinished
		// true and resume() will not restart.
		return false;
	}

	/**
	 * Called when the end of a media source was reached during playback.
	 * @see MediaPlayer.OnCompletionListener.onCompletion
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		//フラグを設定.
		mIsFinished = true;
		
		AppLog.logd(256, "[sound_player] onComplete");
	}
}
