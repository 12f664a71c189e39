/*
 * Builds a fixed 48 dp horizontal bar of three parts: a back glyph, a centred one-line title and a
 * menu frame. Callers set the title and the back listener. They may replace the menu content with
 * setMneuView and its click handler with setMenuListener, and must call setEnableMenu(true) to
 * show the menu, since the constructor leaves it off.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.util.DimenUtil;

/**
 * 畫面上方的標題列：左邊返回、中間標題、右邊可開關的選單。
 */
public class Topbar extends LinearLayout {
	private final TextView titleView;
	private final TextView backView;
	private final FrameLayout menu;

	public Topbar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// An opaque ARGB colour; the leading ff is full alpha.
		setBackgroundColor(0xff33b5e5);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(context, 48)));
		int padding = DimenUtil.dpToPx(context, 12);

		backView = new TextView(context);
		backView.setText("〈");
		backView.setTextSize(20);
		backView.setTextColor(Color.WHITE);
		backView.setPadding(padding, 0, padding, 0);
		backView.setGravity(Gravity.CENTER);
		addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setMaxLines(1);
		// Width 0 with weight 1 gives the title all the space between the back glyph and the menu
		// frame.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		menu = new FrameLayout(context);
		menu.setPadding(padding, 0, padding, 0);
		addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setEnableMenu(false);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setBackListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	public void setMneuView(View view) {
		// Any earlier menu view is removed first, so the frame holds one view at a time, centred.
		menu.removeAllViews();
		menu.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setMenuListener(View.OnClickListener listener) {
		menu.setOnClickListener(listener);
	}

	/** 關閉時選單隱藏且不能點，但保留位置，標題不會移動。 */
	public void setEnableMenu(boolean enable) {
		menu.setEnabled(enable);
		menu.setVisibility(enable ? VISIBLE : INVISIBLE);
	}
}
