/*
 * Collects caller parameters in insertion order. build converts them into an AsyncHttpClient
 * RequestParams, placing the shared identity fields from OfferWallPrefs first.
 */
package tw.drateria.adwall.comm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 請求參數；build() 先放入共用的識別欄位（appKey、channel、deviceId、androidId，
 * 以及登入的帳號 userId，未登入時為空字串），再放呼叫者的欄位，交給 AsyncHttpClient。null 值不送。
 */
public class RequestParams {
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public com.loopj.android.http.RequestParams build() {
		OfferWallPrefs prefs = OfferWallPrefs.getInstance();
		LinkedHashMap<String, Object> all = new LinkedHashMap<String, Object>();
		all.put("appKey", prefs.getAppKey());
		all.put("channel", prefs.getChannel());
		all.put("deviceId", prefs.getDeviceId());
		all.put("androidId", prefs.getAndroidId());
		all.put("userId", prefs.getUserId());
		// Caller values are added after the shared fields. A caller key such as userId therefore
		// overrides the shared value but keeps that key's original position in the map.
		all.putAll(values);

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		for (Map.Entry<String, Object> e : all.entrySet()) {
			// Null values are skipped. Every other value is sent as its String.valueOf text, for
			// example Integer 2 becomes "2".
			if (e.getValue() != null) {
				params.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return params;
	}
}
