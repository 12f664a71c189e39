/*
 * Applies the server's answer to a mission report. On code 1111 it moves the package's EventRecord
 * to state 1 for "click" or 3 for "install". Otherwise it passes the message on through setValue
 * and calls fail.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.comm.MissionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.EventRecord;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class MissionReportHandler extends AsyncHttpResponseHandler {
	
	final MissionReportTask owner;
	/**
	 * Both values are captured at request time, because the reply body is not used to identify the
	 * package or event.
	 */
	final String packageName;
	final String type;
	
	MissionReportHandler(MissionReportTask owner,String packageName,String type) {
		 this.owner = owner;
		 this.packageName = packageName;
		 this.type = type;
	}
		
	@Override
	public void onSuccess(int statusCode,Header[] headers,String response){
		JsonResponse resp = new JsonResponse(response);

		if (resp.getCode() == 1111) {
			EventRecord eventRecord = MissionManager.getInstance().getEventRecord(packageName);

			// Any type other than "click" or "install" still succeeds, but the record is left
			// unchanged.
			if (StringUtils.isEqual("click", type)) {
				eventRecord.state = 1;
				eventRecord.save();
			} else if (StringUtils.isEqual("install", type)) {
				eventRecord.state = 3;
				eventRecord.save();
			}

			owner.succeed();
		} else {
			if (resp.has("message")) {
				owner.getResult().setValue(resp.getString("message"));
			}
			owner.fail();
		}
	}
}
