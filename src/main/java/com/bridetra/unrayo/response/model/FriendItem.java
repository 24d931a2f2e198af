/*
 * Fills a friend or player row from JSON with opt methods, missing keys giving empty strings;
 * parse only forwards to parseJson. The checked flag is never read from JSON and starts false on
 * every new object.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 好友或推荐玩家；checked 只在本地记录勾选状态。
 */
public class FriendItem {
	private String userId;
	private String nickname;
	private String avatarUrl;
	// 最高分，按字符串显示
	private String score;
	private boolean checked;

	public FriendItem parse(JSONObject json) {
		return parseJson(json);
	}

	public FriendItem parseJson(JSONObject json) {
		userId = json.optString("uid");
		nickname = json.optString("nickname");
		avatarUrl = json.optString("profile_url");
		// Kept as text so the score shows exactly as sent.
		score = json.optString("score");
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getScore() {
		return score;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
