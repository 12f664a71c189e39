/*
 * A single-line EditText whose phone accessors wrap setText and getText.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

/** 手機號碼輸入框。 */
public class PhoneEditText extends EditText {
	public PhoneEditText(Context context) {
		super(context);
		setSingleLine(true);
	}

	public void setPhone(String phone) {
		setText(phone);
	}

	/**
	 * Returns the live Editable, which changes as the user types; call toString to get a fixed
	 * value.
	 */
	public Editable getPhone() {
		return getText();
	}
}
