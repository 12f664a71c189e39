/*
 * Click handler that, after a login check, opens the "recordList" screen with the "type" extra set
 * to 0. The owner creates its button only in points mode 1.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class PointsRecordClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	PointsRecordClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (!owner.ensureLoggedIn()) {
			return;
		}
		Intent pointsRecord = new Intent(owner.getActivity(),
				OLCommActivity.class);
		pointsRecord.putExtra("widget", "recordList");
		// RecordListClickListener opens the same screen with type 1, so this value alone picks
		// which list is shown.
		pointsRecord.putExtra("type", 0);
		owner.getActivity().startActivity(pointsRecord);
	}
}
