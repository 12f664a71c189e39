/*
 * Asks the server whether the device has any mission worth showing. execute fills
 * InstalledPackages if it is empty, then posts the device id, the gfs id, the root flag and the
 * country and network data. The reply comes back through HasMissionHandler into handleResponse.
 * handleResponse records the reply code and ends the task with succeed or fail.
 */
package tw.drateria.adwall.command;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;

public class HasMissionTask extends Task {
	private InstalledPackages installedPackages;

	/**
	 * Ends in fail unless the code is 1111 and "list" holds at least one qualifying entry. An
	 * entry qualifies when its "click" value is nonzero, or when "click" is missing or 0 and
	 * isPackageAllowed rejects its package. For example, [{package:a, click:0}] with a allowed
	 * gives fail, and [{package:a, click:2}] gives succeed.
	 */
	void handleResponse(String response) {
		JsonResponse resp = new JsonResponse(response);
		getResult().setResult(resp.getCode());
		if (resp.getCode() != 1111) {
			fail();
			return;
		}

		if (resp.has("list")) {
			JSONArray jsonArray = resp.getJSONArray("list");
			boolean hasOne = false;
			// A JSON error, such as an entry with no "package" key, stops the scan silently.
			// hasOne keeps whatever was found before the error.
			try {
				for (int index = 0, size = jsonArray.length(); index < size; ++index) {
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					String packageName = jsonObject.getString("package");

					int click = jsonObject.has("click") ? jsonObject.getInt("click") : 0;
					if (click == 0) {
						if (!installedPackages.isPackageAllowed(packageName)) {
							hasOne = true;
							break;
						}
					} else {
						hasOne = true;
						break;
					}
				}
			} catch (Exception ex) {

			}

			if (hasOne) {
				succeed();
			} else {
				fail();
			}
		} else {
			fail();
		}
	}

	@Override
	public void execute() {
		// The field is set here, and handleResponse needs it, so execute must run before any
		// response arrives.
		installedPackages = ServiceLocator.get(InstalledPackages.class);

		// An empty list is loaded once, so the allowed checks in handleResponse have data to work
		// on.
		if (installedPackages.getPackages().size() == 0) {
			installedPackages.refreshInstalled();
		}

		Logger.info(" ---- HasMissionCommand ---- 1");
		Logger.info("AndroidId: " + OfferWallPrefs.getInstance().getAndroidId());
		Logger.info("AndroidId: " + OfferWallPrefs.getInstance().getAndroidId());
		Logger.info("gfsId: " + OfferWallPrefs.getInstance().getGfsId());
		Logger.info("root: " + OfferWallConfig.deviceFlag);

		RequestParams requestParams = new RequestParams();
		requestParams.put("androidId", OfferWallPrefs.getInstance().getAndroidId());
		requestParams.put("gfsId", OfferWallPrefs.getInstance().getGfsId());
		requestParams.put("root", OfferWallConfig.deviceFlag);

		Logger.info(" ---- HasMissionCommand ---- 2");
		Logger.info("Locale:" + Locale.getDefault());
		Locale locale = Locale.getDefault();

		Logger.info(" ---- HasMissionCommand ---- 3");
		if (locale != null) {
			requestParams.put("country", locale.getCountry());
		}
		Logger.info(" ---- HasMissionCommand ---- 4");
		// 网络相关信息
		try {
			// Any telephony error is swallowed, and the request is still sent without
			// networkCountry and mcc.
			TelephonyManager telephonyManager = (TelephonyManager) OfferWallConfig.getAppContext().getSystemService(
					Context.TELEPHONY_SERVICE);

			String countryISO = telephonyManager.getNetworkCountryIso();
			if (!StringUtils.isEmpty(countryISO)) {
				requestParams.put("networkCountry", countryISO);
			}

			String operator = telephonyManager.getNetworkOperator();
			if (!StringUtils.isEmpty(operator)) {
				// Only the first three digits of the operator code are sent: "310260" gives mcc
				// "310". Shorter strings are dropped.
				if (operator.length() >= 3) {
					String mcc = operator.substring(0, 3);
					requestParams.put("mcc", mcc);
				}
			}
		} catch (Exception ex) {
		}

		Logger.info(" ---- HasMissionCommand ---- 5");

		AsyncHttpClient httpClient = HttpClientFactory.create();
		AsyncHttpResponseHandler responseHandler = new HasMissionHandler(this);
		Logger.info(" ---- HasMissionCommand ---- 5");
		httpClient.post(ApiUrls.getInstance().getUrl(1019), requestParams.build(), responseHandler);
		Logger.info(" ---- HasMissionCommand ---- 6");
	}
}
