/*
 * Handles the server reply to a reward claim. On success it starts the mission app when the code
 * is 1, then asks the widget for its bonus. On failure it hides the loading overlay, resets
 * retryState to 0 and branches on the code. Code 3 refreshes the widget. Code 1 starts the app
 * and, when the mission has a positive wait time, saves progress and runs MissionRunTimeTask. Code
 * 2 shows a dialog whose confirm button, RewardRetryClickListener, repeats the code 1 steps. Other
 * codes do nothing more.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.MissionRunTimeTask;
import tw.drateria.adwall.comm.MissionProgressStore;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.DialogUtil;

/**
 * Callback for claiming mission reward.
 */
class RewardCallback extends ApiCallback {
    final MissionWidget owner;

    RewardCallback(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onFailure(ApiResponse response) {
        owner.actionButton.hide();
        owner.mission.retryState = 0;

        if (response.getCode() == 3) {
            owner.refresh();
        } else if (response.getCode() == 1) {
            AppUtil.startApp(owner.mission.packageName);
            if (owner.mission.waitSeconds > 0) {
                MissionProgressStore.saveProgress(owner.mission.packageName, owner.mission.waitSeconds);
                ApiClient.getInstance().execute(MissionRunTimeTask.class);
            }
        } else if (response.getCode() == 2) {
            // Minutes for the message use integer division: 300 seconds gives 5 and 90 gives 1.
            // With no positive wait time it falls back to 5.
            int waitMinutes = owner.mission.waitSeconds > 0 ? owner.mission.waitSeconds / 60 : 5;
            String message = String.format(StringResources.getString(39), owner.mission.title, Integer.valueOf(waitMinutes));
            RewardRetryClickListener retryListener = new RewardRetryClickListener(this);
            owner.dialog = DialogUtil.show(owner.getActivity(), owner.dialog,
                    message,
                    StringResources.getString(40),
                    retryListener,
                    StringResources.getString(23),
                    null);
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        if (response.getCode() == 1) {
            AppUtil.startApp(owner.mission.packageName);
        }
        owner.getBonus();
    }
}
