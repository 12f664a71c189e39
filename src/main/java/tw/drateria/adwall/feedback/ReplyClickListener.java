/*
 * Starts loading a reply's detail when a row in the ReplyView list is tapped.
 */
package tw.drateria.adwall.feedback;

import android.view.View;

import java.util.HashMap;

import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.widget.OfferListView;

class ReplyClickListener extends OfferListView.ItemClickCallback {
	final ReplyView owner;

	ReplyClickListener(ReplyView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(Object item, int position, View view) {
		HashMap<String, String> detail = (HashMap<String, String>) item;
		if (item != null) {
			owner.showLoading();
			CommandParams params = new CommandParams();
			// The title is not sent to the server; ReplyDetailHandler copies it from these params
			// into the result.
			params.put("title", detail.get("title"));
			params.put("id", detail.get("id"));
			ApiClient.getInstance().execute(ReplyDetailRequest.class, params,
					owner.requestCallback);

			// Clears the row's unread marker immediately, before the detail request returns.
			View unreadView = view.findViewWithTag("unread");
			if (unreadView != null) {
				unreadView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
