/*
 * Base activity that plays one asset video on a SurfaceView and closes when playback ends, fails
 * or the skip button is pressed. Subclasses supply the layout and the ids of the skip button and
 * the surface. Control runs from onCreate to surfaceCreated, which builds the MediaPlayer and
 * prepares it asynchronously; onPrepared starts it, and onCompletion or onError finishes the
 * activity. The player is released both when the surface is destroyed and in onDestroy.
 */
package jp.dorravel.common.app.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * アセットの動画をSurfaceViewで再生する.
 * <p/>
 * 再生する動画はインテントの {@link #EXTRA_ASSET_PATH} で受け取る. スキップボタンか再生の終了で閉じる.
 */
public abstract class AssetVideoPlayerActivityBase extends Activity implements
		SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/** 再生するアセットのパス */
	public static final String EXTRA_ASSET_PATH = "asset_path";

	/**
	 * Set in surfaceCreated and nulled by release(), so whichever of release's two callers runs
	 * second does nothing.
	 */
	private MediaPlayer mMediaPlayer;

	protected abstract int getContentViewLayoutId();

	protected abstract int getSkipButtonId();

	protected abstract int getSurfaceViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewLayoutId());
		findViewById(getSkipButtonId()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(getSurfaceViewId())).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the surface is created again, for example when the activity returns from the
		// background, a new player is built and the video plays from the start.
		String path = getIntent().getStringExtra(EXTRA_ASSET_PATH);
		try {
			AssetFileDescriptor fd = getAssets().openFd(path);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			// Asynchronous preparation keeps the UI thread free; playback begins in onPrepared.
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// 再生できない動画は飛ばす.
			AppLog.loge(4, "[video] %s: %s", path, e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player's display surface is gone, so the player is released with it.
		release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
