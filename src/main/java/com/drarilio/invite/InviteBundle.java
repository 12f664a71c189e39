/*
 * A lazily created shared holder of public mutable fields with no behavior of its own. Until
 * assigned, the strings and invite_names are null, the counts zero and the flags false. The
 * condition and info fields form three numbered pairs.
 */
package com.drarilio.invite;

import org.json.JSONArray;

/**
 * Facebook 邀請活動的設定與紀錄, 由 ConnectEngine 填入
 */
public class InviteBundle {
	private static InviteBundle instance;

	public String act_id;
	public String like_info;
	public int first_condition;
	public String first_info;
	public int second_condition;
	public String second_info;
	public int third_condition;
	public String third_info;
	public String fansID;
	public int invite_count;
	public JSONArray invite_names;
	public boolean isGetLikeReward;
	public boolean isGetFirstReward;
	public boolean isGetSecondReward;
	public boolean isGetThirdReward;
	public boolean isLike;

	public static InviteBundle getInstance() {
		if (instance == null) {
			instance = new InviteBundle();
		}
		return instance;
	}
}
