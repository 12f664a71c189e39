/*
 * A click listener that starts an ACTION_GET_CONTENT picker for any image type from the owner
 * form's activity.
 */
package tw.drateria.adwall.feedback;

import android.content.Intent;
import android.view.View;

/**
 * 「加入圖片」：開啟系統的圖片挑選，結果以 request code 10 回到 FeedbackForm.onActivityResult。
 */
class AddImageClickListener implements View.OnClickListener {
	final FeedbackForm owner;

	AddImageClickListener(FeedbackForm owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		// The result returns to the activity with request code 10, and the receiving code must
		// match that number.
		owner.getActivity().startActivityForResult(pick, 10);
	}
}
