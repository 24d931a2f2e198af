/*
 * Plain holder for the new nickname, stored as given with no check.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 修改昵称的参数（502）。
 */
public class ModifyNicknameRequest {
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
