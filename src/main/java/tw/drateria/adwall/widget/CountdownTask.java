package tw.drateria.adwall.widget;

import java.util.TimerTask;

/**
 * Timer task that counts down the mission's remaining time and notifies the handler on each tick.
 */
class CountdownTask extends TimerTask {
    final MissionWidget owner;

    CountdownTask(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void run() {
        if (owner.mission.remainingTime > 0) {
            owner.mission.remainingTime--;
        }

        if (owner.mission.remainingTime <= 0) {
            owner.timer.cancel();
            owner.timerFinished = true;
        }

        owner.handler.sendEmptyMessage(1);
    }
}
