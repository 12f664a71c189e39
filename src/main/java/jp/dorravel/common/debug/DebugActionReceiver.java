/*
 * In debug builds, registers itself for two private actions and posts the debug notification whose
 * buttons send them; release undoes both. ACTION_TOP restarts the app's launch activity in a
 * cleared task, and the other action turns on WebView remote debugging.
 */
package jp.dorravel.common.debug;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

/**
 * デバッグ時だけ, デバッグメニューの通知を出してその操作を受ける.
 * <p/>
 * アプリのデバッグページはアプリを最初の画面からやり直す. Webのデバッグページはページの
 * リモートデバッグ (chrome://inspect) を有効にする.
 */
public abstract class DebugActionReceiver extends BroadcastReceiver {

	private static final String ACTION_TOP = "jp.dorravel.common.debug.action.TOP";
	private static final String ACTION_DEBUG_PAGE = "jp.dorravel.common.debug.action.DEBUG_PAGE";

	private final Activity mActivity;

	/** デバッグでなければnull */
	private DebugActionNotifier mNotifier;

	public DebugActionReceiver(Activity activity, boolean isDebug) {
		mActivity = activity;
		// When isDebug is false nothing is registered and mNotifier stays null, which release
		// relies on.
		if (isDebug) {
			IntentFilter filter = new IntentFilter(ACTION_TOP);
			filter.addAction(ACTION_DEBUG_PAGE);
			activity.registerReceiver(this, filter);
			mNotifier = createDebugActionNotifier(activity);
			mNotifier.show(ACTION_TOP, ACTION_DEBUG_PAGE);
		}
	}

	protected abstract DebugActionNotifier createDebugActionNotifier(Activity activity);

	/**
	 * 受信と通知を片付ける. アクティビティの終了時に呼ぶ.
	 */
	public void release() {
		// mNotifier doubles as the registered flag, so a second call, or a call in a non-debug
		// build, does nothing.
		if (mNotifier != null) {
			mActivity.unregisterReceiver(this);
			mNotifier.cancel();
			mNotifier = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_TOP.equals(intent.getAction())) {
			Intent top = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// CLEAR_TASK with NEW_TASK discards the existing activities, so the app starts over
			// from its launch screen.
			top.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(top);
		} else {
			// Only the two registered actions arrive here, so anything else is ACTION_DEBUG_PAGE.
			// The setting applies to every WebView in the process.
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
}
