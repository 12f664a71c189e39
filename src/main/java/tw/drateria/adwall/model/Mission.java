/*
 * Builds a mission from server JSON by reflection, copies id, type, remaining seconds, progress
 * and progress text into their twin fields, then derives a button status from server flags plus
 * local install and click state. refresh can be called again later to re-derive the status. It
 * reads the MissionManager singleton and the shared InstalledPackages instance, so both must be
 * usable whenever from or refresh runs. toOffer wraps the mission in a single cached Offer.
 */
package tw.drateria.adwall.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

import tw.drateria.adwall.activeandroid.Model;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.custom.Offer;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;

/**
 * 一個任務（伺服器的欄位名稱與這裡相同）。成對的欄位是同一個值：
 * id/missionId、type/missionType、remainingSeconds/remainingTime（保留時間，秒）、
 * progress/waitSeconds 與 progressText/waitText（需要試玩的秒數）、rewardState/retryState。
 */
public class Mission extends Model {
	public int id;
	public int missionId;
	public int type;
	public int missionType;
	public String packageName = "";
	public String title = "";
	public String caption = "";
	public String explain = "";
	public String icon = "";
	public String rewards = "";
	public int remain;
	public String marketUrl = "";
	public String webUrl = "";
	public String maxWait = "";
	public int progress;
	public int waitSeconds;
	public String progressText = "";
	public String waitText = "";
	public int remainingSeconds;
	public int remainingTime;
	public int takeLeftTime;
	public int progressStatus;
	public int unstarted;
	public int failed;
	public int finished;
	public int rewardState;
	public int retryState;
	public int notAvailable;
	public int limitReached;
	public int cooldown;
	public int checkOnInstall;
	public int installMode;
	public int waitRequired;

	/** 按鈕狀態：1 可領取（已領取、保留中時為前往下載），2 已安裝而未參加，3 可領獎，4 已完成，0 名額已滿或無法參加。 */
	public int status;
	public String statusText = "";

	private Offer offer;

	/** 依 JSON 建立任務；null 時為 null。 */
	public static Mission from(JSONObject json) {
		if (json == null) {
			return null;
		}
		Mission m = new Mission();
		try {
			for (Field f : Mission.class.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Only public instance fields whose name is a JSON key are set, so absent keys
				// keep their defaults. Ints use optInt, which gives 0 for a non-numeric value, and
				// Strings use optString; fields of any other type are skipped.
				if (Modifier.isStatic(mod) || !Modifier.isPublic(mod) || !json.has(f.getName())) {
					continue;
				}
				if (f.getType() == int.class) {
					f.setInt(m, json.optInt(f.getName()));
				} else if (f.getType() == String.class) {
					f.set(m, json.optString(f.getName()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Copying after the loop means the first field of each pair always wins: JSON with
		// missionId 9 but no id ends with missionId 0.
		m.missionId = m.id;
		m.missionType = m.type;
		m.remainingTime = m.remainingSeconds;
		m.waitSeconds = m.progress;
		m.waitText = m.progressText;
		// Any status or statusText read from JSON is overwritten here.
		m.refresh();
		return m;
	}

	public Offer toOffer() {
		// The Offer is built on the first call, and the same instance is returned afterwards.
		if (offer == null) {
			offer = new Offer(this);
		}
		return offer;
	}

	/** 領取任務後伺服器給的保留時間（takeLeftTime）轉為剩餘時間，並依本機狀態更新按鈕狀態。 */
	public void refresh() {
		// takeLeftTime is consumed once: it is copied into both remaining fields and zeroed, so a
		// second refresh does not copy it again.
		if (takeLeftTime > 0) {
			remainingSeconds = takeLeftTime;
			remainingTime = takeLeftTime;
			takeLeftTime = 0;
		}
		boolean flagged = MissionManager.getInstance().isFlagged(packageName);
		boolean installed = ServiceLocator.get(InstalledPackages.class).isPackageAllowed(packageName);
		// The checks run in priority order, so finished beats sold out: finished 1 with
		// limitReached 1 gives 4. An installed package with checkOnInstall 1 that is not flagged
		// falls through to 1.
		if (finished == 1) {
			status = 4;
			statusText = "已完成";
		} else if (notAvailable == 1 || limitReached == 1) {
			status = 0;
			statusText = "名額已滿";
		} else if (installed && flagged) {
			status = 3;
			statusText = "領取獎勵";
		} else if (installed && checkOnInstall != 1) {
			status = 2;
			statusText = "已安裝";
		} else {
			status = 1;
			statusText = (remainingTime > 0) ? "前往下載" : "領取任務";
		}
	}
}
