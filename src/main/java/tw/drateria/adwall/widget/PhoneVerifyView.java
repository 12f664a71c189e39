/*
 * A phone verification screen built entirely in code: a top bar whose back button finishes the
 * activity, then a country spinner, a phone field and a send button inside a scroll view. Country
 * codes and names are read from the config's country map in one pass, so a spinner position
 * indexes both lists. Send posts the chosen country code and phone to an API endpoint;
 * SmsSendResponseHandler then dismisses the progress dialog and shows either a message dialog or a
 * toast. Phone and country can be prefilled from the activity's intent extras.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.ConfigManager;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.images.ColorUtil;
import tw.drateria.adwall.images.StringResources;

public class PhoneVerifyView extends BaseWidget implements View.OnClickListener {
	private Topbar topbar;
	private Toast toast;
	private Spinner countrySpinner;
	PhoneEditText phoneInput;
	private SendButton sendButton;
	/**
	 * Assigned by SmsSendResponseHandler, which passes the previous dialog back in when showing a
	 * new one; dismissAll closes it.
	 */
	Dialog smsDialog;
	private ProgressDialog progressDialog;

	/**
	 * Parallel to countryNames: the same index gives the code sent in the request and the name
	 * shown in the spinner.
	 */
	private List<String> countryCodes = new ArrayList<String>();
	private List<String> countryNames = new ArrayList<String>();

	public PhoneVerifyView(Activity activity, Bundle args) {
		super(activity, args);
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		topbar = new Topbar(getContext());
		topbar.setTitle(StringResources.getString(92));
		topbar.setBackListener(new BackClickListener(this));
		addView(topbar);

		final int dp10px = DimenUtil.dpToPx(getActivity(), 10);
		final int dp6px = DimenUtil.dpToPx(getActivity(), 6);

		LinearLayout scrollLayout = new LinearLayout(getContext());
		scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		// This padding is in raw pixels, unlike the dp-converted margins used elsewhere.
		scrollLayout.setPadding(20, 15, 20, 15);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, dp10px, 0, dp10px);

		TextView desc = new TextView(getContext());
		desc.setText(StringResources.getString(93));
		desc.setTextSize(16);
		desc.setLayoutParams(lp);
		desc.setTextColor(Color.parseColor("#555555"));
		scrollLayout.addView(desc);

		LinearLayout phoneLayout = new LinearLayout(getActivity());
		phoneLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		phoneLayout.setGravity(Gravity.CENTER);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollLayout.addView(phoneLayout);

		Map<String, String> countries = ConfigManager.getInstance().getCountries();
		// Both lists are filled in a single pass over the same entry set, which keeps them aligned
		// whatever order the map iterates in.
		for (Map.Entry<String, String> entry : countries.entrySet()) {
			countryCodes.add(entry.getKey());
			countryNames.add(entry.getValue());
		}

		NinePatchDrawable spinnerNormalDrawable = ColorUtil.ninePatch(getActivity(), "ol_sdk_dropdown_normal.9.png");
		NinePatchDrawable spinnerPressedDrawable = ColorUtil.ninePatch(getActivity(), "ol_sdk_dropdown_pressed.9.png");
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, spinnerPressedDrawable);
		// The pressed state must be added before the empty state set, because a StateListDrawable
		// uses the first matching entry and an empty set matches every state.
		selector.addState(new int[] {}, spinnerNormalDrawable);

		LinearLayout.LayoutParams countryLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		countryLp.setMargins(0, 0, dp10px, 0);
		countrySpinner = new Spinner(getActivity());
		countrySpinner.setLayoutParams(countryLp);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		countrySpinner.setBackgroundDrawable(selector);
		countrySpinner.setPadding(dp6px, dp6px, dp6px, dp6px);
		phoneLayout.addView(countrySpinner);

		phoneInput = new PhoneEditText(getActivity());
		// Weight 1 lets the phone field take the width left over after the spinner.
		phoneInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setHint(StringResources.getString(63));
		phoneLayout.addView(phoneInput);

		sendButton = new SendButton(getContext());
		sendButton.setText(StringResources.getString(67));
		sendButton.setPadding(0, 20, 0, 20);
		scrollLayout.addView(sendButton, lp);
		sendButton.setOnClickListener(this);

		if (getActivity().getIntent().hasExtra("phone")) {
			String phone = getActivity().getIntent().getStringExtra("phone");
			phoneInput.setPhone(phone);
			phoneInput.requestFocus();
			// Moves the cursor to the end of the prefilled phone, so typing continues after it.
			phoneInput.setSelection(phoneInput.getPhone().length());
		}

		if (getActivity().getIntent().hasExtra("country")) {
			String country = getActivity().getIntent().getStringExtra("country");
			// A country code that is missing from the config map leaves the spinner on its first
			// entry.
			if (countryCodes.contains(country)) {
				int index = countryCodes.indexOf(country);
				if (index > -1) {
					countrySpinner.setSelection(index);
				}
			}
		}

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(scrollLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	void showToast(String msg) {
		// Cancelling the previous toast first stops messages from queuing up when several arrive
		// quickly.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void dismissAll() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (smsDialog != null) {
			smsDialog.dismiss();
		}
	}

	@Override
	public void showProgress() {
		// The progress dialog is created once and then reused on every later show.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(StringResources.getString(82));
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		String phone = phoneInput.getPhone().toString();
		// The country code is picked by the spinner's selected position, relying on the alignment
		// of countryCodes and countryNames.
		String country = countryCodes.get(countrySpinner.getSelectedItemPosition());
		// An empty phone only shows a fixed toast; no request is sent and no progress dialog
		// appears.
		if (StringUtils.isEmpty(phone)) {
			showToast("請填寫手機號碼");
		} else {
			showProgress();

			final RequestParams requestParams = new RequestParams();
			requestParams.put("country", country);
			requestParams.put("phone", phone);
			HttpClientFactory.getInstance().post(ApiUrls.getInstance().getUrl(1004), requestParams.build(), new SmsSendResponseHandler(this));
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				// The keyboard is hidden after the request is posted, and only when a focused view
				// with a window token exists.
				if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

}
