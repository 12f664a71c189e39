/*
 * Click handler that opens OLCommActivity on the "feedbackRecord" screen without a login check,
 * then hides the owner's unread marker.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class FeedbackRecordClickListener implements
		View.OnClickListener {
	final UserCenterWidget owner;

	FeedbackRecordClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		Intent feedbackRecord = new Intent(owner.getActivity(), OLCommActivity.class);
		feedbackRecord.putExtra("widget", "feedbackRecord");
		owner.getActivity().startActivity(feedbackRecord);
		// The dot is hidden only locally. The next onShow reads the "feedbackList" value from
		// LocalStore again and can make it visible again.
		owner.unreadDot.setVisibility(View.GONE);
	}
}
