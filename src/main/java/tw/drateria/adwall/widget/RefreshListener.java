/*
 * Requests the next page when the list reaches its end, and shows the load more indicator only if
 * load reports that a request was sent.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.comm.LoadMoreListener;

class RefreshListener implements LoadMoreListener {
	
	final OfferListView offerList;
	
	RefreshListener(OfferListView l) {
		offerList = l;
	}
	
	@Override
	public void onLoadMore() {
		if (offerList.load(false)) {
			offerList.listView.showLoadMore();
		}
	}
	
}
