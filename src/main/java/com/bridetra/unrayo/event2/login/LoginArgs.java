/*
 * Holds one flag that is false until setRelogin(true) is called and is read back through
 * isFromTokenOut.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 打开百度登录页的参数。会话过期（2009）时由 BaseCard 以 setRelogin(true) 传入，
 * LoginView 以 isFromTokenOut() 读出：是则登录同步后回到首页。
 */
public class LoginArgs {
	private boolean relogin;

	public void setRelogin(boolean relogin) {
		this.relogin = relogin;
	}

	public boolean isFromTokenOut() {
		return relogin;
	}
}
