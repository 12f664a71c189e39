/*
 * Handles the result of a feedback submission for FeedbackForm.
 */
package tw.drateria.adwall.feedback;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.images.StringResources;

class SubmitCallback extends ApiCallback {
	final FeedbackForm owner;

	SubmitCallback(FeedbackForm owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(ApiResponse response) {
		// Does nothing once the activity is finishing, which leaves the submitting flag and the
		// progress dialog as they are.
		if (owner.getActivity().isFinishing()) {
			return;
		}
		owner.submitting = false;
		owner.showToast(StringResources.get(20));
		owner.hideProgress();
	}

	@Override
	public void onSuccess(ApiResponse response) {
		if (owner.getActivity().isFinishing()) {
			return;
		}
		owner.submitting = false;
		// Code 1111 clears the topic and content and shows the server message, or string 136, in
		// the form's dialog. The picked images and the log checkbox are left as they are.
		if (response.getCode() == 1111) {
			owner.hideProgress();
			owner.contentInput.setText("");
			owner.topicInput.setText("");
			owner.dialog = DialogUtil.showDialog(
					owner.getActivity(),
					owner.dialog,
					response.getString("message", StringResources.get(136)));
		} else {
			// Any other code toasts the server message, or string 20 when that message is empty.
			if (!StringUtils.isEmpty(response.getString("message", ""))) {
				owner.showToast(response.getString("message", ""));
			} else {
				owner.showToast(StringResources.get(20));
			}
		}

		// Runs on every path past the finishing check. On the 1111 path this is a second call,
		// which does nothing because hideProgress checks isShowing.
		owner.hideProgress();
	}
};
