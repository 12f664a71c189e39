/*
 * Copies the unread counts from the server's "list" object into LocalStore, one entry per key,
 * then calls succeed. Any code other than 1111 calls fail.
 */
package tw.drateria.adwall.command;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

import tw.drateria.adwall.comm.LocalStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;

class UnreadMessageHandler extends AsyncHttpResponseHandler {
	 final UnreadMessageTask owner;
	 UnreadMessageHandler(UnreadMessageTask owner) {
		 this.owner = owner;
	 }
		
	@Override
	public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
		owner.fail();
	}
	@Override
	public void onSuccess(int statusCode,Header[] headers,String response){
		Logger.debug("GetUnreadMessageRedPoint:" + response);
		JsonResponse resp = new JsonResponse(response);
		
		if (resp.getCode() == 1111) {
			// Parsing errors are swallowed. Keys copied before the error stay in LocalStore, and
			// the task still succeeds.
			try {
				JSONObject jsonObject = resp.getJSONObject("list");
				if(jsonObject != null){
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						LocalStore.getInstance().put(key, jsonObject.getString(key));
					}
				}
				
			} catch (Exception e) {
			}
			
			owner.succeed();
		} else {
			owner.fail();
		}
	}
}
