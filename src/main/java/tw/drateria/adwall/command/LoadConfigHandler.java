/*
 * Handles the remote config reply for LoadConfigTask. It copies the code and a "jump" or "popup"
 * link into the result. On code 1111 it saves the config, marks the device as registered and sets
 * the global state flag before calling succeed.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.ConfigManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class LoadConfigHandler extends AsyncHttpResponseHandler {	 
	 final LoadConfigTask owner;

	 LoadConfigHandler(LoadConfigTask owner) {
		 this.owner = owner;
	 }
		
	@Override
	public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
		owner.fail();
	}
	@Override
	public void onSuccess(int statusCode, String response) {
		JsonResponse resp = new JsonResponse(response);
		owner.getResult().setResult(resp.getCode());

		// Only one link is kept, and "jump" wins: when both are present, "popup" is ignored.
		if (!StringUtils.isEmpty(resp.getString("jump"))) {
			owner.getResult().put("jump", resp.getString("jump"));
		} else if (!StringUtils.isEmpty(resp.getString("popup"))) {
			owner.getResult().put("popup", resp.getString("popup"));
		}

		if (resp.getCode() == 1111) {
			// The whole raw response is stored. The version that LoadConfigTask sends next time is
			// read from this saved config.
			ConfigManager.getInstance().saveConfig(response);

			// 注册统计
			int registDevice = ConfigManager.getInstance().getInt("registDevice", 0);
			// Once this is set to 1, LoadConfigTask stops sending the device model and SDK fields.
			if (registDevice == 0) {
				ConfigManager.getInstance().setInt("registDevice", 1);
				ConfigManager.getInstance().commit();
			}

			if (StringUtils.isEqual(resp.getString("status"), "test")) {
				// A "status" of "test" sets state to 1. Any other value, including a missing one,
				// sets 0.
				OfferWallConfig.state = 1;
			} else {
				OfferWallConfig.state = 0;
			}

			owner.succeed();
		} else {
			if (resp.has("message")) {
				owner.getResult().put("message", resp.getString("message"));
			}
			owner.fail();
		}
	}
}
