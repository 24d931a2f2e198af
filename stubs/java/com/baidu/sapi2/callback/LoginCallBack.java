/*
 * Stand-in for the Baidu account SDK (sapi2): the callback of sign-in and fill-in-name requests.
 */
package com.baidu.sapi2.callback;

import android.app.Activity;

import com.baidu.sapi2.SapiCallBack;

/**
 * Keeps the Activity that started the request. onOptionalProtectEvent is asked when an account
 * must pass the account protection page; returning false means the caller has taken it over.
 */
public abstract class LoginCallBack implements SapiCallBack {

	protected Activity activity;

	public LoginCallBack(Activity activity) {
		this.activity = activity;
	}

	public boolean onOptionalProtectEvent(int what, String url) {
		return true;
	}
}
