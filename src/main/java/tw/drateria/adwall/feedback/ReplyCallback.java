/*
 * Shows a reply's detail for ReplyView once ReplyDetailRequest finishes. On success it builds a
 * ReplyDetailLayout and shows it in the view's dialog; on failure it toasts the server message.
 */
package tw.drateria.adwall.feedback;

import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.images.StringResources;

class ReplyCallback extends ApiCallback {
	final ReplyView owner;

	ReplyCallback(ReplyView owner) {
		this.owner = owner;
	}

	@Override
    public void onFailure(ApiResponse response) {
		owner.hideLoading();
		// Falls back to string 20 when the response carries no message.
		owner.showToast(
				response.getString("message", StringResources.get(20)));
    }

	@Override
    public void onSuccess(ApiResponse response) {
		ReplyView.ReplyDetailLayout replyDetail = new ReplyView.ReplyDetailLayout(
				owner.getActivity());
		replyDetail.setTitle(response.getString("title", ""));
		replyDetail.setContent(response.getString("content", ""));
		// These are the reply entries that ReplyDetailHandler stored with setList. Each one
		// becomes a box showing its content, a line break and its time.
		LinkedList<HashMap<String, String>> items = (LinkedList<HashMap<String, String>>) response.getList();
		if (items != null) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				HashMap<String, String> item = items.get(i);
				if (items != null) {
					replyDetail.addLine(item.get("content") + "\n"
							+ item.get("time"));
				}
			}
		}

		// Passes the previous dialog in and stores the returned one, so ReplyView keeps a single
		// reference to the dialog it shows.
		owner.dialog = DialogUtil.showDialog(owner.getActivity(), owner.dialog,
				replyDetail);

		owner.hideLoading();
    }
}
