/*
 * Lazily created singleton that shows a one-button AlertDialog on whichever activity was last
 * passed to getInstance.
 */
package jp.dorravel.novel.famille.app.activity;

import android.app.Activity;
import android.app.AlertDialog;

public class MessageDialog {

	private static MessageDialog instance;
	private Activity activity;

    /**
     * Singleton.
     *
     * @param activity 渡されるActivity
     * @return MessageDialogのインスタンス
     */
	public static MessageDialog getInstance(Activity activity) {
		if (instance == null) {
			instance = new MessageDialog();
		}

		instance.activity = activity;
		return instance;
	}

    /**
     * AlertDialogを表示
     *
     * @param error エラーコード
     * @param message メッセージ
     */
	public void show(String error, String message) {
		String msg = message;
		// A null or empty error code leaves the message unchanged; otherwise it is appended, so
		// "failed" with "E1" gives "failed(E1)".
		if(error != null && !error.isEmpty()){
			msg += "(" + error + ")";
		}
        // The button's listener is null, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(msg).setNegativeButton("確定", null).show();
	}
}
