/*
 * An EditText at least the given number of lines tall, with text anchored at the top-start corner.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

/** 多行的內容輸入框，至少 lines 行高。 */
public class ContentInput extends EditText {
	public ContentInput(Context context, int lines) {
		super(context);
		setMinLines(lines);
		setGravity(Gravity.TOP | Gravity.START);
	}
}
