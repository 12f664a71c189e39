/*
 * Handles the reply to a remaining-time request for the widget. On success it puts a title built
 * from the mission's remaining time into owner.title, refreshes, then resets title to resource 25.
 * On failure it shows the server message in a dialog when one is present, hides the loading
 * overlay and redraws the button.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.StringUtils;

/**
 * Callback that, on success, builds a title from the mission's remaining time and refreshes;
 * on failure, shows the returned message.
 */
class TimeRemainingCallback extends ApiCallback {
    final MissionWidget owner;

    TimeRemainingCallback(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onFailure(ApiResponse response) {
        String message = response.getString("message", "");
        if (!StringUtils.isEmpty(message)) {
            owner.dialog = DialogUtil.show(owner.getActivity(), owner.dialog, message);
        }
        owner.actionButton.hide();
        owner.updateButton();
    }

    @Override
    public void onSuccess(ApiResponse response) {
        if (owner.mission.remainingTime > 0) {
            String timeStr;
            // Whole hours are used when there is at least one. For example, 7200 seconds gives "2"
            // with resource 31 appended, 1800 gives "30" with resource 32, and 59 gives "0" with
            // resource 32.
            if (owner.mission.remainingTime / 3600 > 0) {
                timeStr = String.valueOf(owner.mission.remainingTime / 3600)
                        + StringResources.getString(31);
            } else {
                timeStr = String.valueOf(owner.mission.remainingTime / 60)
                        + StringResources.getString(32);
            }
            owner.title = String.format(StringResources.getString(26), timeStr);
        } else {
            owner.title = StringResources.getString(133);
        }

        owner.updateButton();
        // The computed title lasts only through this refresh. It is then reset to resource 25, so
        // later refreshes use that title unless it is set again.
        owner.refresh();
        owner.title = StringResources.getString(25);
    }
}
