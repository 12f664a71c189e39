/*
 * Handles the mission start reply. On code 1111 it marks the package's EventRecord as state 1 and
 * copies takeLeftTime. Otherwise it maps "status" onto the mission's flags and puts a message into
 * the result before calling fail.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.comm.MissionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.EventRecord;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;

class MissionStartHandler extends AsyncHttpResponseHandler {
	
	 final String packageName;
	 final MissionStartTask owner; 
	 MissionStartHandler(MissionStartTask owner,String packageName) {
		 this.owner = owner;
		 this.packageName = packageName;
	 }
		
	@Override
	public void onSuccess(int statusCode,Header[] headers,String content){
		Logger.debug(content);
		JsonResponse jsonResponse = new JsonResponse(content);
		// The mission is looked up at reply time, and if it is missing the task fails whatever the
		// code.
		Mission mission = MissionManager.getInstance().getMission(packageName);

		if (mission == null) {
			owner.fail();
		} else {
			if (jsonResponse.getCode() == 1111) {
				EventRecord eventRecord = MissionManager.getInstance().getEventRecord(packageName);
				eventRecord.state = 1;
				eventRecord.save();
				mission.takeLeftTime = jsonResponse.getInt("takeLeftTime");
				
				owner.succeed();
			} else {
				if (jsonResponse.has("status")) {
					// This is set to 1 first, so status 0, 3 and 4 also leave progressStatus at 1.
					// Only status 1 resets it to 0, and other values change nothing else.
					mission.progressStatus = 1;
					if (jsonResponse.getInt("status") == 0) {
						mission.unstarted = 1;
					} else if (jsonResponse.getInt("status")  == 1) {
						
						mission.progressStatus = 0;
					} else if (jsonResponse.getInt("status")  == 2) {
						mission.progressStatus = 1;
					} else if (jsonResponse.getInt("status")  == 3) {
						mission.failed = 1;
						
					} else if (jsonResponse.getInt("status")  == 4) {
						mission.finished = 1;
					}
				}
				
				if (jsonResponse.has("message")) {
					owner.getResult().put("message", jsonResponse.getString("message"));
				} else {
					// Without a server message, the code is formatted into string resource 30.
					String message = String.format(StringResources.getString(30), jsonResponse.getCode());
					owner.getResult().put("message", message);
				}
				
				owner.fail();
			}
		}
	}
}
