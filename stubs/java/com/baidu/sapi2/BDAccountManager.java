/*
 * Stand-in for the Baidu account SDK (sapi2): the signed-in Baidu account of this process, kept
 * in memory. SapiHelper signs in and fills in the name; this class answers who is signed in, and
 * hands out the auth token asynchronously, on the main thread.
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BDAccountManager {

	private static BDAccountManager instance;

	private final SapiContext sapiContext = new SapiContext();

	// uid, username, displayname, bduss and ptoken of the signed-in account; empty when signed out
	private final Map<String, String> userData = new HashMap<String, String>();

	private String authToken;

	public static synchronized BDAccountManager getInstance() {
		if (instance == null) {
			instance = new BDAccountManager();
		}
		return instance;
	}

	public synchronized boolean isLogin() {
		return userData.get("bduss") != null;
	}

	public SapiContext getSapiContext() {
		return sapiContext;
	}

	public synchronized String getUserData(String key) {
		return userData.get(key);
	}

	/**
	 * As the account SDK does, the callback runs later on the main thread, after this method has
	 * returned; it gets null when no account is signed in.
	 */
	public void getAuthTokenAsync(final ITokenCallback callback, Activity activity) {
		final String token;
		synchronized (this) {
			token = authToken;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(token);
			}
		});
	}

	/** Called by SapiHelper when an account has signed in or changed its name. */
	synchronized void setSession(Map<String, String> data, String authToken) {
		userData.clear();
		userData.putAll(data);
		this.authToken = authToken;
	}

	synchronized String getAuthToken() {
		return authToken;
	}

	/** What the sign-in page remembers between sign-ins. */
	public static class SapiContext {

		private String lastLoginAccount = "";

		public synchronized String getLastLoginAccount() {
			return lastLoginAccount;
		}

		synchronized void setLastLoginAccount(String account) {
			lastLoginAccount = account;
		}
	}
}
