/*
 * Every getter re-reads and re-parses the stored config JSON, so a saveConfig is seen on the very
 * next call. Integer settings are batched by setInt in one shared editor and written only by
 * commit.
 */
package tw.drateria.adwall.comm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.OfferWallConfig;

/**
 * 伺服器設定（1000）的快取，連同本機的整數設定存在 SharedPreferences。
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	private SharedPreferences.Editor editor;

	public static ConfigManager getInstance() {
		return instance;
	}

	private static SharedPreferences prefs() {
		return OfferWallConfig.getAppContext().getSharedPreferences("ol_sdk_config", Context.MODE_PRIVATE);
	}

	private JSONObject config() {
		try {
			// A missing entry reads as "{}" and unparsable text gives an empty object, so getters
			// fall back to their defaults.
			return new JSONObject(prefs().getString("config", "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public void saveConfig(String raw) {
		// commit writes synchronously, so the new config is stored by the time this returns.
		prefs().edit().putString("config", raw).commit();
	}

	public int getVersion() {
		return config().optInt("version", 0);
	}

	public String getCurrency() {
		return config().optString("currency", "");
	}

	public int getPointsMode() {
		return config().optInt("pointsMode", 0);
	}

	/** 國碼 → 名稱，依伺服器給的順序。 */
	public Map<String, String> getCountries() {
		LinkedHashMap<String, String> countries = new LinkedHashMap<String, String>();
		JSONObject list = config().optJSONObject("countries");
		if (list != null) {
			// Keys follow the JSON object's own iteration order, which LinkedHashMap keeps.
			Iterator<String> keys = list.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				countries.put(key, list.optString(key));
			}
		}
		return countries;
	}

	public int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public synchronized void setInt(String key, int value) {
		if (editor == null) {
			editor = prefs().edit();
		}
		// Until commit runs, getInt still reads the old stored value.
		editor.putInt(key, value);
	}

	public synchronized void commit() {
		if (editor != null) {
			editor.commit();
			// Clearing the editor lets the next setInt start a fresh batch.
			editor = null;
		}
	}
}
