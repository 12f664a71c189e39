/*
 * Forwards list item clicks to the owning offer list, passing only the position and the row view;
 * the parent and id are dropped.
 */
package tw.drateria.adwall.widget;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	
	final OfferListView offerList;
	
	ListItemClickListener(OfferListView l) {
		offerList = l;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		offerList.notifyItemClick(pos, view);
	}
	
}
