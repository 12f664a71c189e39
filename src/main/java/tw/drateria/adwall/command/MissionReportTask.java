/*
 * Reports a click or install event for a package, unless the local EventRecord shows it was
 * already reported. MissionReportHandler then updates that record on success.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.EventRecord;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.StringUtils;

public class MissionReportTask extends Task {
	@Override
	public void execute() {
		if (getArgs() == null) {
			return;
		}

		String packageName = getArgs().getString("package", "");
		String type = getArgs().getString("type", "");
		EventRecord eventRecord = MissionManager.getInstance().getEventRecord(packageName);

		// 如果已经点击过
		if (StringUtils.isEqual("click", type)) {
			// Any state of 1 or more counts as clicked, so a package at state 3 never re-sends a
			// click.
			if (eventRecord.state >= 1) {
				return;
			}
		}

		// 如果已经上报激活
		if (StringUtils.isEqual("install", type)) {
			// Only state 3 blocks an install report, so an install is still sent from state 0 or
			// 1.
			if (eventRecord.state == 3) {
				return;
			}
		}
		
		Mission mission = MissionManager.getInstance().getMission(packageName);
		if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(type)) {
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("package", packageName);
		requestParams.put("type", type);
		// The mission is optional here. Without it, the report goes out with no missionId.
		if (mission != null) {
			requestParams.put("missionId", mission.missionId);
		}

		AsyncHttpClient httpClient = HttpClientFactory.create();
		AsyncHttpResponseHandler responseHandler = new MissionReportHandler(this, packageName, type);

		httpClient.post(ApiUrls.getInstance().getUrl(1020), requestParams.build(),responseHandler);
	}
}
