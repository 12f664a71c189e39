/*
 * Routes bind straight to the abstract bindView, so a subclass only supplies how a row is filled
 * from its item.
 */
package tw.drateria.adwall.widget;

import android.content.Context;

/** 以 bindView 填資料的列；bind 交給 bindView。 */
public abstract class ItemHolder extends AdapterItem {
	@Override
	public void bind(Context context, Object item) {
		bindView(context, item);
	}

	public abstract void bindView(Context context, Object item);
}
