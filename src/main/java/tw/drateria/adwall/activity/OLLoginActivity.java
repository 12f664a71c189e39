/*
 * Shows a LoginForm built on WidgetHost as this activity's whole content. A login click checks
 * both fields and sends code 1001 with account and password through send. When handleSuccess is
 * called, the phone is saved as the offer wall ID and the screen closes. The forgot link instead
 * opens OLCommActivity's changePassword screen and passes along the phone typed so far.
 */
package tw.drateria.adwall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.PhoneEditText;
import tw.drateria.adwall.widget.SubmitButton;
import tw.drateria.adwall.widget.WidgetHost;

/**
 * 任務牆的登入：帳號（手機號碼）與密碼送到伺服器（1001），成功時記下帳號並關閉畫面，
 * 會員中心回到前景時再向伺服器取得點數與手機。沒有密碼時，「忘記密碼」開啟以簡訊取得密碼的畫面。
 */
public class OLLoginActivity extends Activity {
	private LoginForm form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLOfferWall.resume(getApplicationContext());
		form = new LoginForm(this);
		setContentView(form);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The form learns of destruction only through this call.
		form.onDestroy();
	}

	static class LoginForm extends WidgetHost implements View.OnClickListener {
		private final PhoneEditText account;
		private final EditText password;
		private final TextView forgot;

		LoginForm(Activity activity) {
			// String 57 serves as both the host title and the button label.
			super(activity, null, StringResources.getString(57));
			LinearLayout form = new LinearLayout(activity);
			form.setOrientation(VERTICAL);
			int padding = DimenUtil.dpToPx(activity, 20);
			form.setPadding(padding, padding, padding, padding);
			account = new PhoneEditText(activity);
			// The phone input type brings up a dial-style keypad, since the account is a phone
			// number.
			account.setInputType(InputType.TYPE_CLASS_PHONE);
			account.setHint(StringResources.getString(166));
			form.addView(account);
			password = new EditText(activity);
			password.setSingleLine(true);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setHint(StringResources.getString(167));
			form.addView(password);
			SubmitButton login = new SubmitButton(activity);
			login.setText(StringResources.getString(57));
			login.setPadding(0, padding / 2, 0, padding / 2);
			login.setOnClickListener(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, padding, 0, padding);
			form.addView(login, params);
			forgot = new TextView(activity);
			forgot.setText(StringResources.getString(168));
			forgot.setTextColor(0xff33b5e5);
			forgot.setOnClickListener(this);
			form.addView(forgot);
			addView(form);
		}

		@Override
		public void onClick(View v) {
			// Read before branching because the forgot link and the login both use it.
			String phone = account.getPhone().toString();
			// Any other click, which means the login button, goes on to validation.
			if (v == forgot) {
				Intent intent = new Intent(getActivity(), OLCommActivity.class);
				intent.putExtra("widget", "changePassword");
				intent.putExtra("phone", phone);
				getActivity().startActivity(intent);
			} else if (StringUtils.isEmpty(phone) || password.getText().length() == 0) {
				showMessage(StringResources.getString(169));
			} else {
				RequestParams params = new RequestParams();
				params.put("account", phone);
				params.put("password", password.getText().toString());
				send(1001, params);
			}
		}

		@Override
		public void handleSuccess() {
			// Stores the phone in the field at the moment of success as the offer wall ID, and
			// saves it before finish closes the screen.
			OfferWallPrefs.getInstance().setId(account.getPhone().toString());
			OfferWallPrefs.getInstance().save();
			getActivity().finish();
		}
	}
}
