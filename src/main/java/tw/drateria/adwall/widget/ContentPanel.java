/*
 * Stacks a content column and a centered message view in one vertical panel and shows only one of
 * them at a time. Items go into the content column first; build then attaches both children and
 * shows the content, and hide switches to the message. While the message is visible, touch is
 * enabled and a listener is set, the panel intercepts touches from its children and passes each
 * one to that listener.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.util.DimenUtil;

/**
 * 內容區：addItem 加入各項，build 後顯示。hide 改為顯示訊息（例如載入失敗），
 * 這時觸控交給 setOnTouchListener 設定的 OnTouchListener（點一下重試）；show 回到內容。
 */
public class ContentPanel extends LinearLayout {
	private final LinearLayout content;
	private final TextView messageView;
	private OnTouchListener touchListener;
	/**
	 * Starts false, so no touch is intercepted until a listener is set or setTouchable(true) is
	 * called.
	 */
	private boolean touchable;

	public interface OnTouchListener {
		void onTouch(View v, MotionEvent event);
	}

	public ContentPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(Color.parseColor("#666666"));
		int padding = DimenUtil.dpToPx(context, 30);
		messageView.setPadding(padding, padding, padding, padding);
	}

	public void addItem(View view) {
		content.addView(view);
	}

	public void addItem(View view, LinearLayout.LayoutParams params) {
		content.addView(view, params);
	}

	/** 所有項目加入後呼叫。 */
	public void build() {
		// build must run only once, because a second call would add children that already have a
		// parent.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		show();
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void show() {
		content.setVisibility(VISIBLE);
		messageView.setVisibility(GONE);
	}

	public void hide() {
		content.setVisibility(GONE);
		messageView.setVisibility(VISIBLE);
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setOnTouchListener(OnTouchListener listener) {
		touchListener = listener;
		// Setting a listener re-enables touch, undoing an earlier setTouchable(false).
		touchable = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepting only while the message shows lets the content's own children receive
		// touches normally.
		return touchable && touchListener != null && messageView.getVisibility() == VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event of a gesture can reach the listener, not just a tap; ExchangeWidget turns
		// touch off in its handler, so only the first event triggers a reload.
		if (onInterceptTouchEvent(event)) {
			touchListener.onTouch(this, event);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
