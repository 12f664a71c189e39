/*
 * A subclass of SendButton that adds nothing but its own name.
 */
package tw.drateria.adwall.widget;

import android.content.Context;

/** 與 SendButton 相同的送出按鈕（意見回饋用這個名稱）。 */
public class SubmitButton extends SendButton {
	public SubmitButton(Context context) {
		super(context);
	}
}
