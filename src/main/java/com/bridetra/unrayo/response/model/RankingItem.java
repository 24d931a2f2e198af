/*
 * Holds one ranking row, filled either by parseJson from a list entry, where missing keys become
 * empty strings, or field by field through the setters. uid has no setter, so a row built only by
 * setters keeps a null user id.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 排行榜的一行；自己的一行由 RankingResponse 从顶层字段用 setter 填。
 */
public class RankingItem {
	private String userId;
	private String ranking;
	private String nickname;
	private String profileUrl;
	private String bestScore;

	public RankingItem parseJson(JSONObject json) {
		userId = json.optString("uid");
		// ranking and best_score are kept as text, so numbers show exactly as sent.
		ranking = json.optString("ranking");
		nickname = json.optString("nickname");
		profileUrl = json.optString("profile_url");
		bestScore = json.optString("best_score");
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public String getBestScore() {
		return bestScore;
	}

	public void setBestScore(String bestScore) {
		this.bestScore = bestScore;
	}
}
