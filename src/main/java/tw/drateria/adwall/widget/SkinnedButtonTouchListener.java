/*
 * A touch listener that consumes every event on the view it is attached to, so nothing beneath it
 * gets clicked.
 */
package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * SkinnedButton 處理中遮罩的觸控：遮罩顯示時吃掉所有觸控，按鈕不會被按到。
 */
class SkinnedButtonTouchListener implements View.OnTouchListener {
	SkinnedButtonTouchListener(SkinnedButton button) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
