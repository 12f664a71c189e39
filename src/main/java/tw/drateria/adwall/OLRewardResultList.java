/*
 * Turns one reward broadcast into a list of OLRewardResult, read back through count and
 * getOLRewardResult by index.
 */
package tw.drateria.adwall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 獎勵廣播的內容：achieve 是獎勵的 JSON 陣列（achieveId、amount、sign、time），
 * user 與 memo 為整次領取共用。內容不是 JSON 陣列時清單為空。
 */
public class OLRewardResultList {
	private final ArrayList<OLRewardResult> results = new ArrayList<OLRewardResult>();

	public OLRewardResultList(String achieve, String user, String memo) {
		try {
			// A null achieve is parsed as an empty array, which gives zero results instead of an
			// exception.
			JSONArray array = new JSONArray(achieve == null ? "[]" : achieve);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				results.add(new OLRewardResult(item.optString("achieveId"), item.optInt("amount"),
						memo, item.optString("sign"), item.optLong("time"), user));
			}
		} catch (JSONException e) {
			// Any parse error, even on a later item, drops items already added, so the list is all
			// or nothing.
			results.clear();
		}
	}

	public int count() {
		return results.size();
	}

	public OLRewardResult getOLRewardResult(int index) {
		return results.get(index);
	}
}
