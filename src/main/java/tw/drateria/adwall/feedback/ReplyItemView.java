/*
 * Builds one horizontal list row in code: an unread-dot image, a single-line title that takes the
 * remaining width, and a date at the end. The row has 12dp padding on all sides.
 */
package tw.drateria.adwall.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.images.ColorUtil;
import tw.drateria.adwall.util.DimenUtil;

/**
 * 回報紀錄的一列：未讀紅點（tag "unread"）、主旨、日期。
 */
public class ReplyItemView extends LinearLayout {
	private final ImageView unreadView;
	private final TextView titleView;
	private final TextView dayView;

	public ReplyItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// DimenUtil converts 12dp to pixels for this screen, and half of that value separates the
		// title from its neighbours.
		int padding = DimenUtil.dp(context, 12);
		setPadding(padding, padding, padding, padding);

		unreadView = new ImageView(context);
		// The tag lets other code find the dot with findViewWithTag.
		unreadView.setTag("unread");
		// ColorUtil loads the dot by file name: it strips the extension and looks up the drawable
		// resource.
		unreadView.setImageDrawable(ColorUtil.getDrawable(context, "ol_sdk_img_unread_point.png"));
		addView(unreadView);

		titleView = new TextView(context);
		titleView.setTextSize(16);
		titleView.setTextColor(Color.parseColor("#444444"));
		titleView.setMaxLines(1);
		titleView.setPadding(padding / 2, 0, padding / 2, 0);
		// Zero width with weight 1 makes the title fill the space between the dot and the date, so
		// a long title does not push the date out of view.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		dayView = new TextView(context);
		dayView.setTextColor(Color.parseColor("#999999"));
		addView(dayView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setDay(String day) {
		dayView.setText(day);
	}

	/** 未讀時顯示紅點；已讀時保留位置，各列的主旨對齊。 */
	public void setUnread(boolean unread) {
		unreadView.setVisibility(unread ? VISIBLE : INVISIBLE);
	}
}
