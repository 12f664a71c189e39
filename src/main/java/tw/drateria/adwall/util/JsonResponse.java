/*
 * Wraps a response body as a JSONObject. If parsing throws, it falls back to an empty object, so
 * every getter returns its default instead of throwing.
 */
package tw.drateria.adwall.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 伺服器回應：code 為結果碼（1111 表示成功）。內容不是 JSON 時視為空物件。
 */
public class JsonResponse {
	private JSONObject json;

	public JsonResponse(String body) {
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	public int getCode() {
		// A missing or non-numeric code reads as 0, which never equals the success code.
		return json.optInt("code", 0);
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public String getString(String key) {
		return json.optString(key, "");
	}

	public int getInt(String key) {
		return json.optInt(key, 0);
	}

	public JSONArray getJSONArray(String key) {
		// Gives null, not an empty array, when the key is missing or holds another type;
		// getJSONObject below behaves the same way.
		return json.optJSONArray(key);
	}

	public JSONObject getJSONObject(String key) {
		return json.optJSONObject(key);
	}

	/** 物件陣列轉成字串欄位的清單；沒有時為空清單。 */
	public LinkedList<HashMap<String, String>> getList(String key) {
		LinkedList<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();
		JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Elements that are not objects are skipped, so the list can be shorter than the
			// array.
			if (item == null) {
				continue;
			}
			HashMap<String, String> row = new HashMap<String, String>();
			Iterator<String> keys = item.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				// Every value is flattened to text: {"id":5,"ok":true} becomes "5" and "true".
				row.put(k, item.optString(k));
			}
			list.add(row);
		}
		return list;
	}
}
