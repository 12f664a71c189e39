package jp.dorravel.novel.famille.gcm;

import android.content.Context;

/**
 * ローカル通知のアラームを登録, 解除する. 実際の処理はAlarmReceiverが行う.
 */
public class AlarmService {

	private final AlarmReceiver mAlarmReceiver = new AlarmReceiver();

	/**
	 * @param context コンテキスト
	 * @param sec 何秒後に通知するか
	 * @param message 通知の中身
	 */
	public void onStart(Context context, int sec, String message) {
		mAlarmReceiver.setAlarm(context, sec, message);
	}

	public void onStop(Context context) {
		mAlarmReceiver.cancelAlarm(context);
	}
}
