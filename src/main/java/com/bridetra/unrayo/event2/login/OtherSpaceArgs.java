/*
 * Single uid field with one setter and two getters that always return the same value.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 打开他人空间的参数。setUserId 写入的 uid 由 getUserId、getUid 读出。
 */
public class OtherSpaceArgs {
	private String uid;

	public String getUid() {
		return uid;
	}

	public String getUserId() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}
}
