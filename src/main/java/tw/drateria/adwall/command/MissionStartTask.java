/*
 * Sends a start request for a package's mission together with the device identifiers.
 * MissionStartHandler updates the mission and the EventRecord from the reply.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.StringUtils;

public class MissionStartTask extends Task {
	@Override
	public void execute() {
		if (getArgs() == null) {
			return;
		}

		String packageName = getArgs().getString("package", "");
		// MissionManager must know this package, because missionId is read below without a null
		// check.
		Mission mission =MissionManager.getInstance().getMission(packageName);
		
		// An empty package name returns without calling succeed or fail.
		if (StringUtils.isEmpty(packageName)) {
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("package", packageName);
		requestParams.put("missionId", mission.missionId);
		requestParams.put("androidId", OfferWallPrefs.getInstance().getAndroidId());
		requestParams.put("gfsId", OfferWallPrefs.getInstance().getGfsId());

		AsyncHttpClient httpClient = HttpClientFactory.create();
		AsyncHttpResponseHandler responseHandler = new MissionStartHandler(this, packageName);

		httpClient.post(ApiUrls.getInstance().getUrl(1011), requestParams.build(),responseHandler);
	}
}
