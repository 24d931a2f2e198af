/*
 * Holds the one uid whose follow is cancelled, stored as given.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 取消关注的参数（507）。setUserId 写入、getUid 读出同一个 uid。
 */
public class CancelFollowArgs {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}
}
