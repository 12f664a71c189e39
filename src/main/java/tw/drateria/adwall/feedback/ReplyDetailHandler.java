/*
 * Fills ReplyDetailRequest's result from the detail response and notifies that task of success or
 * failure.
 */
package tw.drateria.adwall.feedback;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

class ReplyDetailHandler extends AsyncHttpResponseHandler {
	final ReplyDetailRequest owner;

	ReplyDetailHandler(ReplyDetailRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// Logs the error message and status code before reporting failure.
		Logger.debug(error.getMessage() + " " + statusCode);
		owner.notifyFailure();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		Logger.debug(responseBody);
		JsonResponse response = new JsonResponse(responseBody);
		LinkedList<HashMap<String, String>> list = response.getList("reply");

		// On code 1111, the title comes from the request's own params and the content from the
		// response. The reply list is set as the result list, which ReplyCallback reads with
		// getList.
		if (response.getCode() == 1111) {
			owner.getResult().put("title", owner.getParams().get("title", ""));
			owner.getResult().put("content", response.getString("content"));
			owner.getResult().setList(list);
			owner.notifySuccess();
		} else {
			// Other codes pass the server message through for ReplyCallback's toast.
			owner.getResult().put("message", response.getString("message"));
			owner.notifyFailure();
		}
	}
}
