/*
 * Opens OLWebViewActivity with the page title taken from string resource 52, the same string used
 * for the button label, and the URL that ApiUrls returns for key 2006. No login check is made.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.images.StringResources;

class WebViewClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	WebViewClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		Intent showWebview = new Intent(owner.getActivity(), OLWebViewActivity.class);
		showWebview.putExtra("title", StringResources.getString(52));
		showWebview.putExtra("url",
				ApiUrls.getInstance().getUrl(2006));
		owner.getActivity().startActivity(showWebview);
	}
}
