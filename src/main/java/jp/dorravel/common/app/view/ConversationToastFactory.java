package jp.dorravel.common.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * キャラクターの会話を表示するトーストを作る.
 * <p/>
 * レイアウトはアプリが決め, 本文は android:id/message のTextViewに入る.
 */
public abstract class ConversationToastFactory {

	/**
	 * @return トーストのレイアウトID
	 */
	protected abstract int getLayoutId();

	/**
	 * トーストを作る.
	 * @param context コンテキスト
	 * @param text 会話の本文
	 * @return 表示前のトースト
	 */
	public Toast create(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
		((TextView) view.findViewById(android.R.id.message)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		return toast;
	}
}
