/*
 * Screen listing feedback replies: a top bar whose back button finishes the activity, and an
 * OfferListView that pages through MessageListRequest results and draws each row with
 * ReplyItemHolder. Tapping a row goes through ReplyClickListener, which requests the detail with
 * ReplyDetailRequest. ReplyCallback then fills a ReplyDetailLayout and shows it in a dialog. The
 * dialog and requestCallback fields are package-private so that those listener classes can reach
 * them.
 */
package tw.drateria.adwall.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.BaseWidget;
import tw.drateria.adwall.widget.ItemHolder;
import tw.drateria.adwall.widget.OfferListView;
import tw.drateria.adwall.widget.Topbar;

public class ReplyView extends BaseWidget {
	private OfferListView listView;
	private Toast toast;
	/**
	 * Detail dialog reused across taps: ReplyCallback passes it to DialogUtil.showDialog and
	 * stores the dialog it returns.
	 */
	Dialog dialog;

	private OfferListView.ItemClickCallback listListener = new ReplyClickListener(
			this);

	/**
	 * One callback instance shared by every row tap; ReplyClickListener hands it to ApiClient.
	 */
	ApiCallback requestCallback = new ReplyCallback(this);

	public ReplyView(Activity activity, Bundle bundle) {
		super(activity, bundle);
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		Topbar topbar = new Topbar(getActivity());
		topbar.setEnableMenu(false);
		topbar.setTitle("\u56de\u5831\u8a18\u9304");
		topbar.setBackListener(new BackClickListener(this));
		addView(topbar);

		listView = new OfferListView(getActivity());
		// No page or date is set here, so MessageListRequest's defaults apply unless the list view
		// adds them.
		CommandParams params = new CommandParams();
		listView.setTask(MessageListRequest.class, params);
		listView.load(true);
		listView.setItemViewClass(ReplyItemHolder.class);
		listView.setItemClickCallback(listListener);
		addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Cancels any toast still showing first, so a new message replaces it.
	 */
	void showToast(final String message) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Builds and binds one list row; each holder keeps the view it created so bindView can fill
	 * it.
	 */
	public static class ReplyItemHolder extends ItemHolder {
		private ReplyItemView itemView;

		@Override
		public View createView(Context context) {
			itemView = new ReplyItemView(context);
			return itemView;
		}

		@Override
		public void bindView(Context context, Object data) {
			// bindView does nothing if createView has not yet run on this holder.
			if (itemView == null) {
				return;
			}
			HashMap<String, String> item = (HashMap<String, String>) data;
			itemView.setTitle(item.get("title"));
			itemView.setDay(item.get("day"));
			// Only an is_read value of "0" shows the unread marker; any other value clears it.
			if (StringUtils.equals(item.get("is_read"), "0")) {
				itemView.setUnread(true);
			} else {
				itemView.setUnread(false);
			}
		}
	}

	/**
	 * Detail body shown in the dialog: a one-line coloured title bar above a scrolling column. The
	 * column holds the main content and, below it, one box for each reply added through addLine.
	 */
	static class ReplyDetailLayout extends LinearLayout {

		private TextView contentView;
		private TextView titleView;
		private LinearLayout contentLayout;
		private ScrollView scrollView;
		/**
		 * Replaced by 10 dp in pixels in the constructor, before any child uses it.
		 */
		private int padding = 10;

		public ReplyDetailLayout(Context context) {
			super(context);
			padding = DimenUtil.dp(context, 10);
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(Color.WHITE);
			setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			titleView = new TextView(context);
			titleView.setBackgroundColor(0xff93d3eb);
			titleView.setTextColor(Color.WHITE);
			titleView.setMaxLines(1);
			// Title padding is a fixed 10 pixels, while the content and reply boxes use the
			// dp-based padding field.
			titleView.setPadding(10, 10, 10, 10);
			addView(titleView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setPadding(padding, padding, padding, padding);

			contentView = new TextView(context);
			contentView.setTextColor(0xff666666);
			contentLayout.addView(contentView);

			scrollView = new ScrollView(context);
			scrollView.addView(contentLayout, layoutParams);
			scrollView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			addView(scrollView);

		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

		public void setContent(String content) {
			contentView.setText(content);
		}

		/**
		 * Appends one boxed reply under the content and earlier replies, separated from the view
		 * above by the dp padding; ReplyCallback joins each reply's text and time with a newline.
		 */
		public void addLine(String desc) {
			TextView view = new TextView(getContext());

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, padding, 0, 0);

			view.setLayoutParams(layoutParam);
			view.setPadding(padding, padding, padding, padding);
			view.setBackgroundColor(0xfffbeeb5);
			view.setTextColor(0xff666666);
			view.setText(desc);

			contentLayout.addView(view);
		}
	}
}
