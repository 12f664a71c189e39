/*
 * Confirm handler for the market-redirect dialog that AdWebViewClient builds. It records the
 * mission package as clicked, then opens the market URL found when the redirect was detected.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.util.AppUtil;

/**
 * Opens the market page when user confirms the market redirect dialog.
 */
class MarketRedirectClickListener implements View.OnClickListener {
    final AdWebViewClient client;
    /**
     * The market URL extracted from the intercepted page address, not the page address itself.
     */
    final String url;

    MarketRedirectClickListener(AdWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        MissionManager.getInstance().markClicked(client.owner.mission.packageName, true);
        AppUtil.openMarket(client.owner.getActivity(), this.url, true);
    }
}
