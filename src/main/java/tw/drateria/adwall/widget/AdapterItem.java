package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.View;

/**
 * OfferListView 的一列：以 Class.newInstance() 建立（需要公開的無參數建構子），
 * createView 建立畫面，bind 填入該列的資料。
 */
public abstract class AdapterItem {
	public abstract View createView(Context context);

	public abstract void bind(Context context, Object item);
}
