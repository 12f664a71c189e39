/*
 * An EditText limited to a single line.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.widget.EditText;

/** 單行的主旨輸入框。 */
public class TopicInput extends EditText {
	public TopicInput(Context context) {
		super(context);
		setSingleLine(true);
	}
}
