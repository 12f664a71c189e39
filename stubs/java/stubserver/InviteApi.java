// Stand-in for the game platform server's Facebook invite event (the fbinvite-* functions
// PlatformApi routes here): one running event (ACT_ID) with a reward for liking the fan page and
// three for inviting FIRST/SECOND/THIRD friends. Each role (account, server_id, role_id) of a known
// account keeps in memory the friends it invited (namelist: friend id -> name, each friend counted
// once), its like and the rewards it has received; a reward is given once, and only when earned.
package stubserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InviteApi {

	static final String ACT_ID = "fbinvite01";
	static final int FIRST = 1;
	static final int SECOND = 3;
	static final int THIRD = 5;

	static final class Role {
		final Map<String, String> invited = new LinkedHashMap<>();
		final Set<String> received = new TreeSet<>();
		boolean like;
	}

	private final Map<String, PlatformApi.Account> accounts;
	private final Map<String, Role> roles = new HashMap<>();

	InviteApi(Map<String, PlatformApi.Account> accounts) {
		this.accounts = accounts;
	}

	private Role role(JSONObject prm) {
		String account = prm.optString("account");
		if (!accounts.containsKey(account)) {
			return null;
		}
		return roles.computeIfAbsent(account + "/" + prm.optString("server_id") + "/" + prm.optString("role_id"), key -> new Role());
	}

	/** The role of a request for the running event, or null when its account or event is unknown. */
	private Role eventRole(JSONObject prm) {
		return ACT_ID.equals(prm.optString("act_id")) ? role(prm) : null;
	}

	JSONObject setting(JSONObject prm) throws Exception {
		Role role = role(prm);
		if (role == null) {
			return PlatformApi.fail(2, "帳號不存在");
		}
		JSONObject setting = new JSONObject().put("act_id", ACT_ID).put("like_info", "按讚粉絲專頁送 100 金幣")
				.put("first_condition", FIRST).put("first_info", "邀請 " + FIRST + " 位好友送 200 金幣")
				.put("second_condition", SECOND).put("second_info", "邀請 " + SECOND + " 位好友送 500 金幣")
				.put("third_condition", THIRD).put("third_info", "邀請 " + THIRD + " 位好友送 1000 金幣")
				.put("fb_fansID", "100000000000002");
		JSONObject received = new JSONObject();
		for (String reward : new String[] {"like", "first", "second", "third"}) {
			received.put(reward, role.received.contains(reward) ? 1 : 0);
		}
		JSONObject inviteList = new JSONObject().put("invite_count", role.invited.size())
				.put("invite_names", new JSONArray(role.invited.values()));
		return PlatformApi.ok().put("setting", setting).put("invite_list", inviteList).put("receive_list", received)
				.put("isLike", role.like ? 1 : 0);
	}

	JSONObject invite(JSONObject prm) throws Exception {
		Role role = eventRole(prm);
		if (role == null) {
			return PlatformApi.fail(3, "活動不存在");
		}
		JSONObject namelist = new JSONObject(prm.optString("namelist"));
		for (Iterator<String> ids = namelist.keys(); ids.hasNext();) {
			String id = ids.next();
			role.invited.put(id, namelist.getString(id));
		}
		return PlatformApi.ok().put("invite_count", role.invited.size());
	}

	JSONObject receive(JSONObject prm) throws Exception {
		Role role = eventRole(prm);
		if (role == null) {
			return PlatformApi.fail(3, "活動不存在");
		}
		String reward = prm.optString("reward");
		int count = role.invited.size();
		boolean earned = reward.equals("like") ? role.like : reward.equals("first") ? count >= FIRST
				: reward.equals("second") ? count >= SECOND : reward.equals("third") && count >= THIRD;
		if (!earned) {
			return PlatformApi.fail(4, "尚未達成領獎條件");
		}
		if (!role.received.add(reward)) {
			return PlatformApi.fail(5, "已領取過此獎勵");
		}
		return PlatformApi.ok();
	}

	JSONObject like(JSONObject prm) throws Exception {
		Role role = eventRole(prm);
		if (role == null) {
			return PlatformApi.fail(3, "活動不存在");
		}
		role.like = "1".equals(prm.optString("isLike"));
		return PlatformApi.ok();
	}
}
