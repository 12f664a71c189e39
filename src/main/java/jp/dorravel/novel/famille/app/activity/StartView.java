/*
 * Startup screen drawn on a SurfaceView by a background thread. When the surface is created, the
 * thread fades out the start image once per view, posts READY, then alternates the two ready
 * images every 500 ms until MainActivity.showLogin turns true, and finally posts LOGIN. Each frame
 * clears the screen to black and stretches the current image, at the current alpha, over the
 * display size read at construction.
 */
package jp.dorravel.novel.famille.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import drarilio.dorravel.novel.famille.mycard.R;

/**
 * 起動画面.
 *
 */
public class StartView extends SurfaceView implements SurfaceHolder.Callback {
	private MainActivity activity;
	private Bitmap[] startViews;
	private Bitmap[] readyViews;
	private int width;
	private int height;
	private Paint paint;
	private Bitmap currentLogo;
	private int currentAlpha = 0;
	/**
	 * Pause in milliseconds between fade frames.
	 */
	private int sleepSpan = 10;
	/**
	 * Set after the first fade, so a later drawing thread on the same view goes straight to the
	 * ready images.
	 */
	private boolean alreadyLaunch;
	private Thread drawThread;

	public StartView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		getHolder().addCallback(this);

		paint = new Paint();
		paint.setAntiAlias(true);

		// All three images are decoded once here and kept for the life of the view.
		startViews = new Bitmap[1];
		startViews[0] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.start_view);
		readyViews = new Bitmap[2];
		readyViews[0] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.ready_view01);
		readyViews[1] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.ready_view02);
	}

	// 描画
	public void drawBitmap(Canvas canvas) {
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, width, height, paint);

		if (currentLogo != null) {
			paint.setAlpha(currentAlpha);
			// A null source rect with a full-screen RectF stretches the whole bitmap to width by
			// height, ignoring its aspect ratio.
			canvas.drawBitmap(currentLogo, null, new RectF(0, 0, width, height), paint);
		}
	}

	// 圧縮.
	private Bitmap resize(Bitmap srcBitmap, int diagonalLength) {
		int picW = srcBitmap.getWidth();// 获取图片宽度
		int picH = srcBitmap.getHeight();// 获取图片高度
		// The result keeps the aspect ratio and makes the diagonal equal diagonalLength. For example,
		// 300x400 with 1000 gives ss=0.75 and sb=1.25, so the result is 600x800.
		double ss = picW * 1.0 / picH;// 宽度高度比
		double sb = Math.sqrt(ss * ss + 1);// 求长度
		double wx = diagonalLength * (ss / sb);
		double hx = diagonalLength * (1 / sb);
		float scaleW = (float) (wx / picW);
		float scaleH = (float) (hx / picH);
		Matrix mx = new Matrix();
		mx.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(srcBitmap, 0, 0, picW, picH, mx,
				true);
	}

	/**
	 * The width and height passed in are ignored; drawing keeps the display size taken in the
	 * constructor.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Drawing and sleeping happen off the UI thread; handler messages bring the state changes
		// back to the UI thread. A surface made again while that thread runs goes on with it.
		if (drawThread != null && drawThread.isAlive()) {
			return;
		}
		drawThread = new Thread() {
			@Override
			public void run() {
				// 起動ロゴは初回のみ表示する.
				if (!alreadyLaunch) {
					showStartView();
					alreadyLaunch = true;
				}
				// READY is sent before the ready loop starts, so touches are accepted while the
				// ready images alternate.
				activity.handler.sendEmptyMessage(MainActivity.Process.READY.ordinal());
				showReadyView();
				activity.handler.sendEmptyMessage(MainActivity.Process.LOGIN.ordinal());
			};
		};
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void showStartView() {
		for (int i = 0; i < startViews.length; i++) {
			currentLogo = startViews[i];
			int alpha = 255;
			// Alpha steps through 255, 245, ... 5, -5, with the last value clamped to 0, which
			// gives 27 frames ending fully transparent over black.
			while (alpha > -10) {
				currentAlpha = alpha;
				if (currentAlpha < 0) {
					currentAlpha = 0;
				}

				SurfaceHolder myholder = getHolder();
				// lockCanvas can return null when the surface is not ready; drawBitmap then
				// throws, the catch prints the error, and the finally skips the unlock.
				Canvas canvas = myholder.lockCanvas();
				try {
					synchronized (myholder) {
						drawBitmap(canvas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						myholder.unlockCanvasAndPost(canvas);
					}
				}

				try {
					// The first, fully opaque frame is held an extra 2000 ms before the fade
					// begins.
					if (alpha == 255) {
						Thread.sleep(2000);
					}
					Thread.sleep(sleepSpan);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				alpha -= 10;
			}
		}
	}

	private void showReadyView() {
		currentAlpha = 255;
		int i = 0;
		// The static flag is checked once per 500 ms frame, so a tap ends the loop within about
		// one frame.
		while (!activity.showLogin) {
			if (i >= readyViews.length) {
				// i wraps to 0 after the last image, so the two ready images alternate.
				i = 0;
			}
			currentLogo = readyViews[i];

			SurfaceHolder myholder = getHolder();
			Canvas canvas = myholder.lockCanvas();
			try {
				synchronized (myholder) {
					drawBitmap(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					myholder.unlockCanvasAndPost(canvas);
				}
			}

			try {
				Thread.sleep(500);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			i++;
		}
	}
}
