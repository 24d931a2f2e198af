/*
 * Reads a topic row or a user row from JSON with opt methods, so every key is optional: a missing
 * string becomes empty and a missing number 0 or false. parse and parseJson are the same entry
 * point and both return this, so a row is made and filled in one expression.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题及其作者：首页的用户行与话题行、话题列表的一行、话题详情的顶层字段都用它解析。
 * 用户行只带 uid、nickname、profile_url，其余字段缺省为空串或 0。
 */
public class BarUser {
	private String userId;
	private String nickname;
	private String profileUrl;
	private String topicId;
	private String publishTime;
	private String topicText;
	// 语音秒数，文字话题为 0
	private int voiceDuration;
	private String topicLabel;
	// 截图地址，img_url 的第一项
	private String screenshotUrl;
	private int praiseCount;
	private boolean praised;
	private int commentCount;

	public BarUser parse(JSONObject json) {
		return parseJson(json);
	}

	public BarUser parseJson(JSONObject json) {
		userId = json.optString("uid");
		nickname = json.optString("nickname");
		profileUrl = json.optString("profile_url");
		topicId = json.optString("topic_id");
		publishTime = json.optString("time");
		topicText = json.optString("topic_text");
		voiceDuration = json.optInt("voice_duration");
		topicLabel = json.optString("label");
		JSONArray images = json.optJSONArray("img_url");
		// Only the first image is kept; without img_url the address is empty, and an empty array
		// also gives empty through optString.
		screenshotUrl = (images != null) ? images.optString(0) : "";
		praiseCount = json.optInt("praise_count");
		praised = json.optBoolean("is_praised");
		commentCount = json.optInt("comment_count");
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

	public String getTopicId() {
		return topicId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getTopicText() {
		return topicText;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public String getTopicLabel() {
		return topicLabel;
	}

	public String getScreenshotUrl() {
		return screenshotUrl;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	/**
	 * praiseCount and praised can be changed after parsing, so a like can be shown without reading
	 * the row again.
	 */
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
