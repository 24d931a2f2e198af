/*
 * Fills one short-message row from JSON with opt methods: uid, nickname, profile_url, msg_text and
 * time are all optional and a missing one becomes an empty string. parseJson returns the same
 * object.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 短消息列表的一行。
 */
public class MessageItem {
	private String userId;
	private String nickname;
	private String profileUrl;
	private String msgText;
	private String time;

	public MessageItem parseJson(JSONObject json) {
		userId = json.optString("uid");
		nickname = json.optString("nickname");
		profileUrl = json.optString("profile_url");
		msgText = json.optString("msg_text");
		time = json.optString("time");
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public String getMsgText() {
		return msgText;
	}

	public String getTime() {
		return time;
	}
}
