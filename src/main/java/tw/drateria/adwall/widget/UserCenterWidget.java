/*
 * Builds and runs the user-center screen: a top bar, an account header showing account, points and
 * phone, and grouped menu buttons that each hand off to a small listener class in this package.
 * The whole view tree is built once in the constructor. onShow then redraws the header from
 * OfferWallPrefs and starts a server refresh whose callback redraws it again. The package-visible
 * fields topbar, logoutDialog, unreadDot and refreshing, and the methods refreshUserInfo,
 * ensureLoggedIn and showLogoutDialog, are the shared state the listeners read and change. The
 * points row and the points and shop buttons appear only when ConfigManager reports points mode 1.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.UserInfoTask;
import tw.drateria.adwall.comm.ConfigManager;
import tw.drateria.adwall.comm.LocalStore;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.images.ColorUtil;
import tw.drateria.adwall.images.StringResources;

public class UserCenterWidget extends BaseWidget {

	private LinearLayout rootLayout;
	/**
	 * Package-visible so LogoutConfirmListener can re-enable the menu. refreshUserInfo turns the
	 * menu off while logged in and on otherwise.
	 */
	Topbar topbar;
	private ContentPanel contentPanel;
	private TextView phoneText;
	/**
	 * Keeps the last toast so showToast can cancel it, letting a new message replace the old one
	 * instead of waiting behind it.
	 */
	private Toast toast;
	private TextView accountText;
	private TextView pointsText;
	private LinearLayout pointsRow;
	/**
	 * Built on the first showLogoutDialog call and reused afterwards. LogoutConfirmListener
	 * cancels it after logging out.
	 */
	Dialog logoutDialog;

	/**
	 * Cancels any toast still showing before making a short one for msg, so at most one toast from
	 * this widget is live at a time.
	 */
	private void showToast(String msg) {

		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Marker drawn over the feedback-record button. onShow shows it when LocalStore's
	 * "feedbackList" value is "1", and FeedbackRecordClickListener hides it on click.
	 */
	ImageView unreadDot;

	/**
	 * Builds the full view tree at once, so every view field except logoutDialog is non-null
	 * before onShow or any listener runs.
	 */
	public UserCenterWidget(Activity host, Bundle param) {
		super(host, param);
		buildLayout();
	}

	/**
	 * Header padding in dip. buildLayout converts it to pixels with DimenUtil.dipToPx.
	 */
	private static final int padding_infoHeader = 10;

	/**
	 * Makes a full-width, 30dp-high section title with centered white 16sp text on a solid blue
	 * fill. It separates the groups of menu buttons.
	 */
	private TextView createHeaderText(String string) {
		TextView head = new TextView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(getActivity(), 30));
		head.setLayoutParams(params);
		head.setBackgroundColor(0xff33b5e5);
		head.setText(string);
		head.setTextSize(16);
		head.setTextColor(Color.WHITE);
		head.setGravity(Gravity.CENTER);
		return head;
	}

	/**
	 * Assembles the screen top-down: a vertical root, the top bar with back and login handlers,
	 * then a ContentPanel holding the account header, grouped buttons and logout, wrapped in a
	 * ScrollView. contentPanel.build() runs last, after every item has been added.
	 */
	private void buildLayout() {
		int padding = DimenUtil.dipToPx(getActivity(), padding_infoHeader);

		rootLayout = new LinearLayout(getActivity());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(Color.parseColor("#efefef"));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		addView(rootLayout);

		topbar = new Topbar(getActivity());
		// Starts enabled. refreshUserInfo disables it once a user is logged in.
		topbar.setEnableMenu(true);
		topbar.setBackListener(new UserCenterBackClickListener(this));

		TextView menuText = new TextView(getActivity());
		menuText.setText(StringResources.getString(57));
		menuText.setTextColor(Color.parseColor("#FFFFFF"));
		topbar.setMneuView(menuText);
		topbar.setMenuListener(new LoginClickListener(this));

		rootLayout.addView(topbar);

		contentPanel = new ContentPanel(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout infoHeader = new LinearLayout(getActivity());
		infoHeader.setLayoutParams(params);
		infoHeader.setOrientation(LinearLayout.HORIZONTAL);
		infoHeader.setPadding(padding, padding, padding, padding);
		contentPanel.addItem(infoHeader);
		ImageView ivAvatar = new ImageView(getActivity());
		ivAvatar.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dipToPx(getActivity(), 55),
				DimenUtil.dipToPx(getActivity(), 55)));
		BitmapDrawable bitmapDrawable = ColorUtil.getBitmapDrawable(getActivity(),
				"ol_sdk_mini_avatar.png");
		ivAvatar.setBackgroundDrawable(bitmapDrawable);
		infoHeader.addView(ivAvatar);
		LinearLayout lfInfo = new LinearLayout(getActivity());
		lfInfo.setLayoutParams(params);
		lfInfo.setOrientation(LinearLayout.VERTICAL);
		// Raw pixels here, unlike the dip-converted padding of the outer header.
		lfInfo.setPadding(10, 0, 0, 0);
		infoHeader.addView(lfInfo);

		LinearLayout accountLayout = new LinearLayout(getActivity());
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountLayout.setLayoutParams(params);
		TextView label = new TextView(getActivity());
		label.setText(StringResources.getString(49));
		label.setTextColor(Color.parseColor("#333333"));
		accountLayout.addView(label);

		accountText = new TextView(getActivity());
		accountText.setTextColor(Color.parseColor("#333333"));
		accountLayout.addView(accountText);

		lfInfo.addView(accountLayout);

		pointsRow = new LinearLayout(getActivity());
		pointsRow.setOrientation(LinearLayout.HORIZONTAL);
		pointsRow.setLayoutParams(params);
		label = new TextView(getActivity());
		label.setText(StringResources.getString(50));
		label.setTextColor(Color.parseColor("#333333"));
		pointsRow.addView(label);

		pointsText = new TextView(getActivity());
		pointsText.setTextColor(Color.parseColor("#189718"));
		pointsRow.addView(pointsText);
		lfInfo.addView(pointsRow);

		// The phone line has no label. refreshUserInfo leaves it blank when no phone is stored.
		phoneText = new TextView(getContext());
		phoneText.setTextColor(0xff333333);

		lfInfo.addView(phoneText, params);

		int menuBtnSidePadding = DimenUtil.dipToPx(getActivity(), 15);
		int menuBtnVerticalPadding = DimenUtil.dipToPx(getActivity(), 8);

		// A new params instance gives the menu buttons 15dp side and 8dp vertical margins, while
		// the header rows above keep the earlier margin-free one.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(menuBtnSidePadding, menuBtnVerticalPadding,
				menuBtnSidePadding, menuBtnVerticalPadding);

		// Vertical margins only, so the section titles span the full width while staying apart
		// from the buttons.
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.setMargins(0, menuBtnVerticalPadding, 0,
				menuBtnVerticalPadding);

		contentPanel.addItem(createHeaderText(StringResources.getString(149)), labelParams);

		LinearLayout menuBtn = new MenuButton(getActivity(), StringResources.getString(54));
		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new ChangePhoneClickListener(this));

		contentPanel.addItem(menuBtn);

		menuBtn = new MenuButton(getActivity(), StringResources.getString(83));
		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new ChangePasswordClickListener(this));
		contentPanel.addItem(menuBtn);

		contentPanel.addItem(createHeaderText(StringResources.getString(150)), labelParams);

		menuBtn = new MenuButton(getActivity(), StringResources.getString(46));

		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new RecordListClickListener(this));
		contentPanel.addItem(menuBtn);

		// These buttons are added only when the points mode is 1 at build time. A later mode
		// change does not add or remove them until a new widget is built.
		if (ConfigManager.getInstance().getPointsMode() == 1) {
			menuBtn = new MenuButton(getActivity(), StringResources.getString(47));
			menuBtn.setLayoutParams(params);
			menuBtn.setOnClickListener(new PointsRecordClickListener(this));
			contentPanel.addItem(menuBtn);

			menuBtn = new MenuButton(getActivity(), StringResources.getString(151));

			menuBtn.setLayoutParams(params);
			menuBtn.setOnClickListener(new ShopRecordClickListener(this));
			contentPanel.addItem(menuBtn);
		}

		contentPanel.addItem(createHeaderText(StringResources.getString(148)), labelParams);

		// Row shared by the feedback and feedback-record buttons. Each child gets weight 1 with
		// MATCH_PARENT width, which splits the row evenly: on a 720px row each gets 360px.
		LinearLayout topLayout = new LinearLayout(getContext());
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setLayoutParams(params);
		contentPanel.addItem(topLayout);

		menuBtn = new MenuButton(getActivity(), StringResources.getString(53));
		// addView with lp below replaces this params object, so inside the row the button has
		// weight 1 and none of the 15dp/8dp margins.
		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new FeedbackClickListener(this));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		topLayout.addView(menuBtn, lp);

		// A RelativeLayout lets the unread dot overlap the top-right corner of the feedback-record
		// button.
		RelativeLayout feedBackRecord = new RelativeLayout(getContext());
		lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		topLayout.addView(feedBackRecord, lp);

		menuBtn = new MenuButton(getActivity(), StringResources.getString(147));
		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new FeedbackRecordClickListener(this));

		feedBackRecord.addView(menuBtn, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Raw pixel margins, so the dot sits 10px in from the top and right edges.
		lpp.setMargins(0, 10, 10, 0);

		unreadDot = new ImageView(getContext());
		unreadDot
				.setImageDrawable(ColorUtil.getBitmapDrawable(getContext(),
						"ol_sdk_img_unread_point.png"));
		feedBackRecord.addView(unreadDot, lpp);
		// Hidden until onShow finds the stored unread flag.
		unreadDot.setVisibility(View.GONE);

		menuBtn = new MenuButton(getActivity(), StringResources.getString(52));
		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new WebViewClickListener(this));

		contentPanel.addItem(menuBtn);

		menuBtn = new MenuButton(getActivity(), StringResources.getString(73));
		menuBtn.setLayoutParams(params);
		menuBtn.setOnClickListener(new ShowLogoutClickListener(this));
		contentPanel.addItem(menuBtn);

		ScrollView sv = new ScrollView(getContext());
		sv.addView(contentPanel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(sv, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Same branch as in refreshUserInfo, so the points row is already correct if the view is
		// drawn before onShow.
		if (ConfigManager.getInstance().getPointsMode() == 1) {
			pointsText.setText(String.valueOf(OfferWallPrefs
					.getInstance().getPoints()));
			pointsRow.setVisibility(View.VISIBLE);
		} else {
			pointsRow.setVisibility(View.GONE);
		}

		contentPanel.build();
	}

	/**
	 * Stops user-info requests from overlapping: requestUserInfo sets it and RefreshCallback
	 * clears it on either outcome.
	 */
	boolean refreshing = false;

	/**
	 * One callback instance serves every request.
	 */
	private ApiCallback refreshCallback = new RefreshCallback(this);

	/**
	 * Redraws the header from locally stored prefs only, without a network call. The account shows
	 * "--" unless both user id and account are non-empty; for example, an empty user id with
	 * account "abc" still shows "--". The phone line is blank without a stored phone, and the
	 * login menu is disabled while logged in.
	 */
	final void refreshUserInfo() {
		if (StringUtils.isEmpty(OfferWallPrefs
				.getInstance().getUserId())
				|| StringUtils.isEmpty(OfferWallPrefs
						.getInstance().getAccount())) {
			accountText.setText("--");

		} else {
			accountText.setText(OfferWallPrefs
					.getInstance().getAccount());
		}

		if (ConfigManager.getInstance().getPointsMode() == 1) {
			pointsText.setText(String.valueOf(OfferWallPrefs
					.getInstance().getPoints()));
			pointsRow.setVisibility(View.VISIBLE);
		} else {
			pointsRow.setVisibility(View.GONE);
		}

		if (StringUtils.isEmpty(OfferWallPrefs
				.getInstance().getPhone())) {
			phoneText.setText("");
		} else {
			phoneText.setText(OfferWallPrefs
					.getInstance().getPhone());
		}
		if (OfferWallPrefs
				.getInstance().isLoggedIn()) {
			topbar.setEnableMenu(false);
		} else {
			topbar.setEnableMenu(true);
		}
	}

	/**
	 * Starts UserInfoTask unless one is already running. A second onShow during a refresh is
	 * ignored, not queued.
	 */
	private void requestUserInfo() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		ApiClient.getInstance().execute(UserInfoTask.class, refreshCallback);
	}

	/**
	 * Check used before account actions. When logged out it shows the login-required toast itself
	 * and returns false, so callers only need to return.
	 */
	final boolean ensureLoggedIn() {
		if (!OfferWallPrefs
				.getInstance().isLoggedIn()) {
			showToast(StringResources.getString(74));
			return false;
		}
		return true;
	}

	/**
	 * Only when a user is logged in: on first use it builds a white vertical panel with a message
	 * and a red confirm button wired to LogoutConfirmListener, inside an untitled Dialog with a
	 * transparent window background. Later calls reuse the cached dialog. Tapping outside cancels
	 * it.
	 */
	final void showLogoutDialog() {
		if (!ensureLoggedIn()) {
			return;
		}
		if (logoutDialog == null) {
			LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setLayoutParams(vl);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);

			linearLayout.setBackgroundColor(Color.WHITE);
			linearLayout.setPadding(15, 0, 15, 25);

			vl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView content = new TextView(getActivity());
			vl.setMargins(0, 15, 0, 25);
			content.setLayoutParams(vl);
			content.setText(StringResources.getString(72));
			content.setTextSize(16);
			content.setTextColor(0xff555555);
			linearLayout.addView(content);

			DialogButton btn = new DialogButton(
					getActivity());
			btn.setText(StringResources.getString(73));
			btn.setTextColor(Color.RED);
			linearLayout.addView(btn);
			btn.setPadding(0, 20, 0, 20);
			btn.setOnClickListener(new LogoutConfirmListener(this));

			logoutDialog = new Dialog(getActivity());
			logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			logoutDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			logoutDialog.getWindow().setBackgroundDrawable(
					ColorUtil.getColorDrawable("TRANSPARENT"));
			WindowManager.LayoutParams wmlp = logoutDialog.getWindow()
					.getAttributes();

			wmlp.x = 0;// 位置的x坐标
			wmlp.y = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();// 位置的y坐标
			// Full screen width with content-wrapped height, set on the same attributes object
			// before it is passed to onWindowAttributesChanged.
			wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			wmlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

			logoutDialog.onWindowAttributesChanged(wmlp);
			logoutDialog.setCanceledOnTouchOutside(true);

		}
		logoutDialog.show();

	}

	/**
	 * Runs each time the center is shown. It first redraws from cached prefs, then asks the server
	 * for fresh data, then syncs the unread dot with LocalStore's "feedbackList" value. "1" shows
	 * the dot, and anything else, including the default "0", hides it.
	 */
	@Override
	public void onShow() {
		refreshUserInfo();
		requestUserInfo();
		String feedbackList = LocalStore.getInstance().getString("feedbackList", "0");
		if (StringUtils.isEqual(feedbackList, "1")) {
			unreadDot.setVisibility(View.VISIBLE);
		} else {
			unreadDot.setVisibility(View.GONE);
		}
	}

	/**
	 * A full-width clickable row with one centered label whose background and text color follow
	 * the pressed and focused state. It is an inner class so it can use the widget's getActivity()
	 * for the dip conversion.
	 */
	class MenuButton extends LinearLayout {

		public MenuButton(Context context, CharSequence label) {
			this(context, label, null);
		}

		public MenuButton(Context context, CharSequence label,
				CharSequence detail) {

			super(context);
			int mainPadding = DimenUtil.dipToPx(getActivity(), 10);
			StateListDrawable slDrawable = new StateListDrawable();

			NinePatchDrawable normalBackground = ColorUtil.getNinePatchDrawable(
					getContext(), "ol_sdk_gray_btn_normal.9.png");
			NinePatchDrawable pressedBackground = ColorUtil.getNinePatchDrawable(
					getContext(), "ol_sdk_gray_btn_pressed.9.png");

			// StateListDrawable uses the first entry that matches, so the pressed and focused
			// entries must come before the plain enabled and empty fallbacks.
			slDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedBackground);
			slDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressedBackground);
			slDrawable.addState(View.ENABLED_STATE_SET,
					normalBackground);
			slDrawable.addState(View.FOCUSED_STATE_SET,
					pressedBackground);
			slDrawable.addState(View.EMPTY_STATE_SET, normalBackground);

			setBackgroundDrawable(slDrawable);

			// The first matching state wins: pressed gives 0xff666666 text, and the empty set
			// matches every other state with 0xff333333.
			int[][] states = new int[2][1];
			states[0] = new int[] { android.R.attr.state_pressed, };
			states[1] = new int[] {};

			int mTextColorPressed = 0xff666666;
			int mTextColorNormal = 0xff333333;
			int[] colors = new int[] { mTextColorPressed, mTextColorNormal };

			ColorStateList stateList = new ColorStateList(states, colors);

			TextView text = new TextView(context);

			// Weight 1 makes the label fill the row, so its centered text sits in the middle of
			// the button.
			text.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			text.setGravity(Gravity.CENTER);
			text.setText(label);
			text.setPadding(mainPadding, mainPadding, mainPadding, mainPadding);
			text.setTextColor(stateList);
			addView(text);

		}

	}

}
