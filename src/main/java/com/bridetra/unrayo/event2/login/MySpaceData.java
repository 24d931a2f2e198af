/*
 * Single-field holder for a user id. Either setter overwrites the other, and getUid returns the
 * last write.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 打开我的空间的参数。setUserId、setUid 写入的 uid 由 getUid 读出，
 * 作为 501 的 query_uid。
 */
public class MySpaceData {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}
}
