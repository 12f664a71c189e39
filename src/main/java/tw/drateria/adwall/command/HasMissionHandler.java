/*
 * Forwards the outcome of the mission query to its HasMissionTask: any HTTP failure calls fail,
 * and a successful string body goes to handleResponse for parsing.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class HasMissionHandler extends AsyncHttpResponseHandler {
	 final HasMissionTask owner;
	 HasMissionHandler(HasMissionTask owner) {
		 this.owner = owner;
	 }
		
	@Override
	public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
		owner.fail();
	}
	@Override
	public void onSuccess(int statusCode, String response) {
		owner.handleResponse(response);
	}
}
