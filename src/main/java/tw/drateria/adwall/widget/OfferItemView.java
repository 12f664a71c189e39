/*
 * Lays out one horizontal row: a 50 dp square icon, then a column of title, price and explanation
 * that takes the remaining width. The view only builds and styles its children; callers fill in
 * the text and image through the four accessors.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.util.DimenUtil;

/**
 * 兌換商品的一列：圖示、名稱、價格、說明。
 */
public class OfferItemView extends LinearLayout {
	private final ImageView icon;
	private final TextView title;
	private final TextView price;
	private final TextView explain;

	public OfferItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		int padding = DimenUtil.dpToPx(context, 10);
		setPadding(padding, padding, padding, padding);

		icon = new ImageView(context);
		int size = DimenUtil.dpToPx(context, 50);
		addView(icon, new LayoutParams(size, size));

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.setPadding(padding, 0, 0, 0);
		title = new TextView(context);
		title.setTextSize(16);
		title.setTextColor(Color.parseColor("#444444"));
		price = new TextView(context);
		price.setTextColor(Color.parseColor("#189718"));
		explain = new TextView(context);
		explain.setTextSize(12);
		explain.setTextColor(Color.parseColor("#666666"));
		column.addView(title);
		column.addView(price);
		column.addView(explain);
		// Width 0 with weight 1 gives the column all the width the icon and padding leave, so long
		// text wraps instead of widening the row.
		addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView titleView() {
		return title;
	}

	public TextView priceView() {
		return price;
	}

	public TextView explainView() {
		return explain;
	}

	public ImageView icon() {
		return icon;
	}
}
