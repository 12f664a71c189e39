/*
 * Click handler that opens OLCommActivity with the "widget" extra set to "feedback". Unlike the
 * account and record listeners, it makes no login check.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class FeedbackClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	FeedbackClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		Intent showFeedback = new Intent(owner.getActivity(), OLCommActivity.class);
		showFeedback.putExtra("widget", "feedback");
		owner.getActivity().startActivity(showFeedback);
	}
}
