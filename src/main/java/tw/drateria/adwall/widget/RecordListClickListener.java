/*
 * Click handler that, after a login check, opens the "recordList" screen with the "type" extra set
 * to 1. Unlike the points-record button, its button is always added.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class RecordListClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	RecordListClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (!owner.ensureLoggedIn()) {
			return;
		}
		Intent recordList = new Intent(owner.getActivity(), OLCommActivity.class);
		recordList.putExtra("widget", "recordList");
		recordList.putExtra("type", 1);
		owner.getActivity().startActivity(recordList);
	}
}
