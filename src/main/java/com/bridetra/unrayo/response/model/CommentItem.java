/*
 * Fills one comment from its JSON object with opt methods, so a missing key leaves an empty
 * string, or 0 for voice_duration, and parsing never throws. parseJson returns the same object for
 * chaining.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 话题详情里的一条评论。
 */
public class CommentItem {
	private String commentId;
	private String userId;
	private String nickname;
	private String profileUrl;
	private String commentText;
	// 语音秒数，文字评论为 0
	private int voiceDuration;
	private String commentTime;

	public CommentItem parseJson(JSONObject json) {
		// comment_id, uid and time are kept as text whatever JSON type they arrive as.
		commentId = json.optString("comment_id");
		userId = json.optString("uid");
		nickname = json.optString("nickname");
		profileUrl = json.optString("profile_url");
		commentText = json.optString("comment_text");
		voiceDuration = json.optInt("voice_duration");
		commentTime = json.optString("time");
		return this;
	}

	public String getCommentId() {
		return commentId;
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

	public String getCommentText() {
		return commentText;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public String getCommentTime() {
		return commentTime;
	}
}
