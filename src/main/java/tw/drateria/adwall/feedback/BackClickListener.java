/*
 * Back-button handler for ReplyView that finishes the activity hosting that view.
 */
package tw.drateria.adwall.feedback;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final ReplyView owner;

	BackClickListener(ReplyView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
