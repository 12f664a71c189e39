/*
 * Click handler that opens the market for the widget's mission package name.
 * MarketRedirectClickListener calls the same method with a full URL and true.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.util.AppUtil;

/**
 * Opens the market page for the mission's package.
 */
class DetailClickListener implements View.OnClickListener {
    final MissionWidget owner;

    DetailClickListener(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onClick(View v) {
        AppUtil.openMarket(owner.getActivity(), owner.mission.packageName, false);
    }
}
