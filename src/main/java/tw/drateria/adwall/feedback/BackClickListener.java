package tw.drateria.adwall.feedback;

import android.view.View;

/**
 * Back button in the topbar finishes the activity hosting the reply list.
 */
class BackClickListener implements View.OnClickListener {
	final ReplyView owner;

	BackClickListener(ReplyView nOwner) {
		owner = nOwner;
	}

	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
