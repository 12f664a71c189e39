/*
 * A clickable, centred TextView with white text whose background switches between two colour
 * drawables by press state.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import tw.drateria.adwall.images.ColorUtil;

/**
 * 表單的送出按鈕：藍底白字，按下時較深。
 */
public class SendButton extends android.widget.TextView {
	public SendButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(16);
		setTextColor(Color.WHITE);
		setClickable(true);
		StateListDrawable background = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so the pressed entry must come before
		// EMPTY_STATE_SET, which matches every state.
		background.addState(PRESSED_ENABLED_STATE_SET, ColorUtil.createDrawable("#21a3d3"));
		background.addState(EMPTY_STATE_SET, ColorUtil.createDrawable("#53b4d8"));
		setBackgroundDrawable(background);
	}
}
