/*
 * Click handler that finishes the activity returned by the given host, closing that screen on any
 * tap.
 */
package tw.drateria.adwall.widget;

import android.view.View;

/**
 * Finishes the host's activity when clicked.
 */
class CloseClickListener implements View.OnClickListener {
    final WidgetHost host;

    CloseClickListener(WidgetHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.getActivity().finish();
    }
}
