/*
 * Wraps a Mission for the host app and reads most fields live from it. explain is copied once and
 * can be replaced without changing the Mission.
 */
package tw.drateria.adwall.custom;

import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.model.Mission;

/**
 * 給宿主 App 顯示用的任務；內容取自 Mission，說明文字可另外設定。
 */
public class Offer {
	private final Mission mission;
	private String explain;

	public Offer(Mission mission) {
		this.mission = mission;
		// explain is copied at construction, so later changes to mission.explain do not show here.
		this.explain = mission.explain;
	}

	public int getOfferId() {
		return mission.id;
	}

	public String getPackageName() {
		return mission.packageName;
	}

	public String getName() {
		return mission.title;
	}

	public String getCaption() {
		return mission.caption;
	}

	public String getIcon() {
		return mission.icon;
	}

	public String getRewardsText() {
		return mission.rewards;
	}

	public int getRemain() {
		return mission.remain;
	}

	public int getStatus() {
		return mission.status;
	}

	public String getStatusText() {
		return mission.statusText;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	/**
	 * Queries the stored flag through MissionManager on every call.
	 */
	public boolean isFlagged() {
		return MissionManager.getInstance().isFlagged(mission.packageName);
	}
}
