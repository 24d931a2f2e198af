/*
 * Carries the owner id, list mode, nickname and profile url used to open a topic list. Paired
 * setters let callers use either name.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.ConstantsHolder.ListMode;

/**
 * 打开话题列表（我的或他人的）的参数。setUid 与 setUserId、setMode 与 setListMode 各写同一个字段。
 */
public class UserTopicListArgs {
	private String userId;
	private ListMode listMode;
	private String nickname;
	private String profileUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Same field as setUserId, so whichever of the two runs last decides the id.
	 */
	public void setUid(String uid) {
		this.userId = uid;
	}

	public void setListMode(ListMode listMode) {
		this.listMode = listMode;
	}

	/**
	 * Same field as setListMode, so the later call of the pair sets the mode.
	 */
	public void setMode(ListMode mode) {
		this.listMode = mode;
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
}
