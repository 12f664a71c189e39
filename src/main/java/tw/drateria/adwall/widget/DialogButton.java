/*
 * A centered, clickable 16sp text view whose background is a state list: #e5e5e5 while pressed and
 * enabled, #ffffff otherwise.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import tw.drateria.adwall.images.ColorUtil;

/**
 * 對話框裡的按鈕：白底，按下時灰色。
 */
public class DialogButton extends android.widget.TextView {
	public DialogButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(16);
		setClickable(true);
		StateListDrawable background = new StateListDrawable();
		// States are matched in insertion order, so the pressed entry must come before the empty
		// set, which matches every state.
		background.addState(PRESSED_ENABLED_STATE_SET, ColorUtil.createDrawable("#e5e5e5"));
		background.addState(EMPTY_STATE_SET, ColorUtil.createDrawable("#ffffff"));
		setBackgroundDrawable(background);
	}
}
