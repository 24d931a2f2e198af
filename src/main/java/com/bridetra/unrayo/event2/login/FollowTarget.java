/*
 * One user to follow, used as an entry of BatchFollowArgs: a uid and a nickname, both stored as
 * given.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 要关注的一位玩家。setUserId 写入、getUid 读出被关注者的 uid。
 */
public class FollowTarget {
	private String uid;
	private String nickname;

	public String getUid() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
