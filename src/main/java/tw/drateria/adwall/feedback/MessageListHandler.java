/*
 * Turns the reply-list HTTP response into MessageListRequest's result and tells that task whether
 * it succeeded.
 */
package tw.drateria.adwall.feedback;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

class MessageListHandler extends AsyncHttpResponseHandler {
	final MessageListRequest owner;

	MessageListHandler(MessageListRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// Status, headers and body are ignored; the task just reports failure.
		owner.notifyFailure();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		Logger.debug(responseBody);
		JsonResponse response = new JsonResponse(responseBody);
		LinkedList<HashMap<String, String>> list = response.getList("list");

		// Code 1111 counts as success; any other code copies the server message into the result
		// and reports failure.
		if (response.getCode() == 1111) {
			// Echoes the requested page, with the same default of 1 that MessageListRequest uses.
			owner.getResult().put("page", owner.getParams().get("page", 1));
			
			owner.getResult().put("list", list);
			// An empty list also sets complete to 1 alongside the list itself.
			if (list.size() == 0) {
				owner.getResult().put("complete", 1);
			}
			owner.notifySuccess();
		} else {
			owner.getResult().put("message", response.getString("message"));
			owner.notifyFailure();
		}
	}
}
