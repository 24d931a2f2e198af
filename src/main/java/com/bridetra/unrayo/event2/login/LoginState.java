/*
 * Holds a single boolean that the sender sets once and the receiver reads.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 打开补全用户名页的参数。LoginView 登录后需要补全用户名时以 setFullNameRequired(true) 传入，
 * FillUnameView 以 isFullNameRequired() 读出：是则补全并同步后回到首页，否则返回上一页。
 */
public class LoginState {
	/**
	 * Defaults to false, so an instance made without calling the setter reads as not required.
	 */
	private boolean fullNameRequired;

	public void setFullNameRequired(boolean fullNameRequired) {
		this.fullNameRequired = fullNameRequired;
	}

	public boolean isFullNameRequired() {
		return fullNameRequired;
	}
}
