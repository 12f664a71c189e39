/*
 * Applies the user info reply. On code 1111 it saves the bonus, id and phone to OfferWallPrefs.
 * Otherwise it passes on a url, or else a message, before calling fail.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.comm.OfferWallPrefs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;

class UserInfoHandler extends AsyncHttpResponseHandler {
	final UserInfoTask owner;
	UserInfoHandler(UserInfoTask owner) {
		this.owner = owner;
	}
			
	@Override
	public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
		owner.fail();
	}
	@Override
	public void onSuccess(int statusCode, String response) {
		Logger.debug(response);
		JsonResponse jsonResponse = new JsonResponse(response);
		owner.getResult().setResult(jsonResponse.getCode());

		if (jsonResponse.getCode() == 1111) {
			OfferWallPrefs.getInstance().setBonus(jsonResponse.getInt("bonus"));			
			OfferWallPrefs.getInstance().setId(jsonResponse.getString("id"));
			OfferWallPrefs.getInstance().setPhone(jsonResponse.getString("phone"));
			// save runs after all three setters, so the three values are persisted together.
			OfferWallPrefs.getInstance().save();
			owner.succeed();
		}else{
			// A url takes precedence, so a reply with both url and message keeps only the url.
			if (!StringUtils.isEmpty(jsonResponse.getString("url"))) {
				owner.getResult().put("url", jsonResponse.getString("url"));
				owner.fail();
			} else if (!StringUtils.isEmpty(jsonResponse.getString("message"))) {
				owner.getResult().put("message", jsonResponse.getString("message"));
				owner.fail();
			} else {
				owner.fail();
			}
		}
	}
}
