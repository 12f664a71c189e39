/*
 * Turns a tapped offer row into an activity launch. Rows with a url open a web view activity with
 * the built url and the row's name as its title. Other rows open a common activity in exchange
 * mode, keyed by the row id. The activity is reached through the fragment passed in at
 * construction.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.util.AppUtil;

class OfferClickHandler extends OfferListView.ItemClickCallback {

	final OfferListFragment fragment;
	
	OfferClickHandler(OfferListFragment f) {
		super();
		fragment = f;
	}

	@Override
	public void onItemClick(Object item, int pos, View view) {
		final HashMap<String,String> row = (HashMap<String,String>)item;
		if (item != null) {
			Intent intent = null;
			if (row.containsKey("url")) {
				String url = AppUtil.buildUrl(row.get("url"), null);
				intent = new Intent(fragment.getActivity(), OLWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", row.get("name"));
			} else {
				intent = new Intent(fragment.getActivity(), OLCommActivity.class);
				intent.putExtra("widget", "exchange");
				intent.putExtra("id", row.get("id"));
			}
			fragment.getActivity().startActivity(intent);
		}
	}

}
