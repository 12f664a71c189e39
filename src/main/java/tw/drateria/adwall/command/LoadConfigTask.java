/*
 * Builds and posts the config request. It sends the cached config version and the locale country,
 * plus the network country and mcc when telephony gives them. LoadConfigHandler receives the
 * reply, and its saveConfig and registDevice updates change what the next call sends.
 */
package tw.drateria.adwall.command;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.ConfigManager;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;

public class LoadConfigTask extends Task {
	@Override
	public void execute() {
		int version = ConfigManager.getInstance().getVersion();
		RequestParams requestParams = new RequestParams();
		requestParams.put("configVersion", version);

		Logger.info(" ---- LoadRemoteConfig ---- 1");
		// Device details go out only while registDevice is 0. LoadConfigHandler sets it to 1 after
		// the first reply with code 1111, so the details are sent until the first success.
		int registDevice = ConfigManager.getInstance().getInt("registDevice", 0);
		if (registDevice == 0) {
			requestParams.put("deviceModel", Build.MODEL);
			requestParams.put("deviceSDK", Build.VERSION.SDK_INT);
			requestParams.put("deviceRelease", Build.VERSION.RELEASE);
		}

		Logger.info(" ---- LoadRemoteConfig ---- 2");
		Locale locale = Locale.getDefault();
		if (locale != null) {
			requestParams.put("country", locale.getCountry());
		}

		Logger.info(" ---- LoadRemoteConfig ---- 3");
		// Telephony errors are only logged. The request still goes out without networkCountry and
		// mcc.
		try {
			Context appContext = OfferWallConfig.getAppContext();
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

			String countryISO = telephonyManager.getNetworkCountryIso();
			if (!StringUtils.isEmpty(countryISO)) {
				requestParams.put("networkCountry", countryISO);
			}

			String operator = telephonyManager.getNetworkOperator();
			if (!StringUtils.isEmpty(operator)) {
				// The mcc is the first three characters of the operator code. For example, "46692"
				// gives "466", and a string shorter than three characters is skipped.
				if (operator.length() >= 3) {
					String mcc = operator.substring(0, 3);
					requestParams.put("mcc", mcc);
				}
			}
		} catch (Exception ex) {
			Logger.info(" ---- LoadRemoteConfig ---- 5" + ex.getMessage());
		}

		Logger.info(" ---- LoadRemoteConfig ---- 4");
		AsyncHttpClient httpClient = HttpClientFactory.create();
		AsyncHttpResponseHandler responseHandler = new LoadConfigHandler(this);
		httpClient.post(ApiUrls.getInstance().getUrl(1000), requestParams.build(),responseHandler);
	}
}
