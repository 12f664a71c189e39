/*
 * Handles responses to OfferListView's requests by writing directly to its loading flag, page,
 * complete flag and items. onStart marks the list as loading. Success and failure both clear that
 * flag and stop the refresh and load more indicators.
 */
package tw.drateria.adwall.widget;

import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.images.StringResources;

class OfferLoadCallback extends ApiCallback {
	
	final OfferListView offerList;
	
	OfferLoadCallback(OfferListView l) {
		offerList = l;
	}
	
	@Override
	public void onFailure(ApiResponse response) {
		offerList.loading = false;
		offerList.listView.stopRefresh();
		offerList.listView.stopLoadMore();
		offerList.listView.showError(response.getString("message", StringResources.getString(19)));
		// Only for code 0, a touch on the list is armed to hide the error and reload from page 1.
		if (response.getCode() == 0) {
			offerList.listView.setTouchListener(new TouchUpListener(this));
		}
	}

	@Override
	public void onStart() {
		offerList.loading = true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(ApiResponse response) {
		LinkedList<HashMap<String,String>> datas = (LinkedList<HashMap<String,String>>)response.get("list");
		offerList.listView.stopRefresh();
		offerList.listView.stopLoadMore();
		
		if (response.has("page")) {
			// The server's page value overrides the locally counted one when present, and the
			// choice below depends on it.
			offerList.page = response.getInt("page", offerList.page);
		}
		if (response.has("complete")) {
			offerList.complete = response.getInt("complete", 0);
		}
		if ( datas != null ){

			// Page 1 replaces every item, while later pages append. A list without a "list" entry
			// leaves the items unchanged but still refreshes the adapter.
			if (offerList.page == 1) {
				offerList.items.clear();
				offerList.items.addAll(datas);
			} else {
				offerList.items.addAll(datas);
			}
		}
		offerList.loading = false;
		offerList.adapter.notifyDataSetChanged();
	}
}
