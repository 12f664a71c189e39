/*
 * Parses the mission list reply for MissionListTask. It stores the rows and, on code 1111, the
 * page, the title and the year and month of the server time.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;

class MissionListHandler extends AsyncHttpResponseHandler {
	final MissionListTask owner;

	MissionListHandler(MissionListTask owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
		owner.fail();
	}
	@Override
	public void onSuccess(int statusCode,Header[] headers,String content){
		Logger.debug(content);
		JsonResponse jsonResponse = new JsonResponse(content);
		LinkedList<HashMap<String, String>> list = jsonResponse.getList("list");
		// The list is stored before the code is checked, so it is set on the failure path too.
		owner.getResult().setList(list);

		if (jsonResponse.getCode() == 1111) {
			// The page echoes the request argument, with a default of 1, not a value from the
			// reply.
			owner.getResult().put("page", owner.getArgs().getInt("page", 1));

			if (jsonResponse.has("title")) {
				owner.getResult().put("title", jsonResponse.getString("title"));
			}

			if (jsonResponse.has("time")) {
				// The server "time" is formatted in GMT+8 and parsed to int, so a month string
				// "03" becomes 3.
				int currYear = Integer.parseInt(AppUtil.formatTime(
						jsonResponse.getInt("time"), "yyyy", "GMT+8"));
				int currMonth = Integer.parseInt(AppUtil.formatTime(
						jsonResponse.getInt("time"), "MM", "GMT+8"));

				owner.getResult().put("currYear", currYear);
				owner.getResult().put("currMonth", currMonth);
			}

			owner.succeed();
		} else {
			// Stored without a has check, unlike title, so a reply without "message" still writes
			// whatever getString returns.
			owner.getResult().put("message", jsonResponse.getString("message"));
			owner.fail();
		}
	}
}
