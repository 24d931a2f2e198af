/*
 * Plain holder of one account's id, token, names, picture URL, gender and a date. Nothing is
 * validated or derived, and unset fields stay null, or 0 for gender.
 */
package com.bridetra.unrayo.model;

import java.util.Date;

/**
 * A user's account as SessionManager saves it. setUid and setUserId write one field, as do
 * setProfileUrl and setHeadPictureUrl.
 */
public class UserInfo {
	private String uid;
	private String token;
	private String username;
	private String nickname;
	private String profileUrl;
	private int gender;
	private Date date;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Writes the same field as setUid, so whichever of the two runs last decides getUid.
	 */
	public void setUserId(String userId) {
		this.uid = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	/**
	 * Writes the same field as setProfileUrl; the later of the two calls decides getProfileUrl.
	 */
	public void setHeadPictureUrl(String headPictureUrl) {
		this.profileUrl = headPictureUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
