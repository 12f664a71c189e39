/*
 * Loads the first page of missions through OfferTask with type 0. Each row becomes a Mission and
 * an Offer, the missions are registered, and the list is cached with its load time. isValid tells
 * callers whether the cache can still be used, and destroy drops it.
 */
package tw.drateria.adwall.custom;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.OfferTask;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.AppUtil;

/**
 * 任務清單（OfferTask type 0），快取十分鐘；清單上的任務都登記到 MissionManager。
 */
public class OfferManager {
	private static final OfferManager instance = new OfferManager();

	private OfferList offerList;
	/**
	 * Stored in the units of AppUtil.currentTime; isValid compares the cache's age against 10 * 60
	 * of those units.
	 */
	private int loadTime;

	public static OfferManager getInstance() {
		return instance;
	}

	public boolean isValid() {
		// Example: a list loaded at 1000 stays valid while currentTime is below 1600. A null list
		// is never valid.
		return offerList != null && AppUtil.currentTime() - loadTime < 10 * 60;
	}

	public OfferList getOfferList() {
		return offerList;
	}

	public void destroy() {
		// Only the list is cleared; missions already registered in MissionManager stay.
		offerList = null;
	}

	public void requestOfferList(final OfferListReceiver receiver) {
		CommandParams params = new CommandParams();
		params.put("type", 0);
		// Only page 1 is requested, so the cached list holds a single page.
		params.put("page", 1);
		ApiClient.getInstance().execute(OfferTask.class, params, new ApiCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				OfferList list = new OfferList();
				// Each row is expected to be a HashMap, which is wrapped in a JSONObject before
				// Mission.from parses it.
				for (Object row : (List<?>) response.get("list")) {
					Mission mission = Mission.from(new JSONObject((HashMap<?, ?>) row));
					MissionManager.getInstance().putMission(mission);
					list.add(mission.toOffer());
				}
				// The cache is replaced only after every row converts. This runs on the main
				// thread, because ApiClient delivers callbacks there.
				offerList = list;
				loadTime = AppUtil.currentTime();
				receiver.onSuccess(list);
			}

			@Override
			public void onFailure(ApiResponse response) {
				// A missing message is passed on as an empty string.
				receiver.onFailure(response.getString("message", ""));
			}
		});
	}

	public static abstract class OfferListReceiver {
		public abstract void onSuccess(OfferList offerList);

		public abstract void onFailure(String message);
	}
}
