// Stand-in for the Facebook SDK's Graph API "me" request. There is no Facebook here: the device's
// Facebook user that LoginManager keeps in preferences ("facebook_user": id and token, and the
// name, friends and invitable_friends set there, the friend lists as JSON arrays of {id, name})
// answers in the Graph API's shape (picture.data.url, friends.data[]), with the top-level fields
// asked for. A token other than the user's gets no object. The callback is called at once.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private List<String> fields = Arrays.asList("id", "name");

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** "fields": comma-separated; a field's own {subfields} are answered in full. */
	public void setParameters(Bundle parameters) {
		fields = Arrays.asList(parameters.getString("fields", "id,name").replaceAll("\\{[^}]*\\}", "").split(","));
	}

	public void executeAsync() {
		SharedPreferences user = FacebookSdk.getApplicationContext().getSharedPreferences("facebook_user", Context.MODE_PRIVATE);
		JSONObject me = null;
		if (accessToken != null && accessToken.getToken().equals(user.getString("token", null))) {
			try {
				String id = user.getString("id", "");
				JSONObject all = user(id, user.getString("name", "User " + id))
						.put("friends", edge(user.getString("friends", "[]")))
						.put("invitable_friends", edge(user.getString("invitable_friends", "[]")));
				me = new JSONObject();
				for (String field : fields) {
					if (all.has(field)) {
						me.put(field, all.get(field));
					}
				}
			} catch (JSONException e) {
				me = null;
			}
		}
		callback.onCompleted(me, new GraphResponse());
	}

	private static JSONObject user(String id, String name) throws JSONException {
		String picture = "https://graph.facebook.com/" + id + "/picture";
		return new JSONObject().put("id", id).put("name", name)
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
	}

	private static JSONObject edge(String friends) throws JSONException {
		JSONArray stored = new JSONArray(friends);
		JSONArray data = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			data.put(user(stored.getJSONObject(i).getString("id"), stored.getJSONObject(i).getString("name")));
		}
		return new JSONObject().put("data", data);
	}
}
