/*
 * Holds the uid, token and account name given at construction; all fields are final, so a changed
 * sign-in means building a new Session, as SessionManager.getSession does on each call.
 */
package com.bridetra.unrayo.session.model;

/**
 * The signed-in user: the uid and token every request carries, and the account name.
 * getUid and getUserId return the same uid.
 */
public class Session {
	private final String uid;
	private final String token;
	private final String accountName;

	public Session(String uid, String token, String accountName) {
		this.uid = uid;
		this.token = token;
		this.accountName = accountName;
	}

	public String getUid() {
		return uid;
	}

	public String getUserId() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getAccountName() {
		return accountName;
	}
}
