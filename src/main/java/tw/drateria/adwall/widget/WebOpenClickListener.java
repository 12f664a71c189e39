/*
 * Confirm handler for the fallback dialog that AdWebViewClient shows when an ad page loads without
 * any redirect. It starts OLWebViewActivity with the page URL, mission title and package as
 * extras. FLAG_ACTIVITY_CLEAR_TOP means that if the activity already runs in the task, the
 * activities above it are closed and it receives the intent.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLWebViewActivity;

/**
 * Opens the ad URL in an internal WebView activity when user confirms.
 */
class WebOpenClickListener implements View.OnClickListener {
    final AdWebViewClient client;
    final String url;

    WebOpenClickListener(AdWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(client.owner.getActivity(), OLWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", this.url);
        intent.putExtra("title", client.owner.mission.title);
        intent.putExtra("package", client.owner.mission.packageName);
        client.owner.getActivity().startActivity(intent);
    }
}
