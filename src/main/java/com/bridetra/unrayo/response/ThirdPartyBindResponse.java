/*
 * Fills this object from a JSON login reply: error code and message always, and on code zero the
 * acceptance time plus eleven required account keys. The getters and setters only hold values;
 * parse is the one place they come from JSON.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login result: the five baidu_ keys from the reply plus uid, token, username, nickname, profile
 * URL and gender.
 */
public class ThirdPartyBindResponse extends BaseResponse {

	/**
	 * Filled, in this order, from the five reply keys that start with baidu_.
	 */
	private String baiduUserId;
	private String baiduUserName;
	private String baiduDisplayName;
	private String baiduPhone;
	private String baiduEmail;
	/**
	 * Filled from "uid", "token", "username", "nickname" and "profile_url".
	 */
	private String uid;
	private String token;
	private String username;
	private String nickname;
	private String profileUrl;
	/**
	 * Read with getInt, which also accepts a numeric string such as "1".
	 */
	private int gender;

	public String getBaiduUserId() {
		return baiduUserId;
	}

	public void setBaiduUserId(String baiduUserId) {
		this.baiduUserId = baiduUserId;
	}

	public String getBaiduUserName() {
		return baiduUserName;
	}

	public void setBaiduUserName(String baiduUserName) {
		this.baiduUserName = baiduUserName;
	}

	public String getBaiduDisplayName() {
		return baiduDisplayName;
	}

	public void setBaiduDisplayName(String baiduDisplayName) {
		this.baiduDisplayName = baiduDisplayName;
	}

	public String getBaiduPhone() {
		return baiduPhone;
	}

	public void setBaiduPhone(String baiduPhone) {
		this.baiduPhone = baiduPhone;
	}

	public String getBaiduEmail() {
		return baiduEmail;
	}

	public void setBaiduEmail(String baiduEmail) {
		this.baiduEmail = baiduEmail;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

    public BaseResponse parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        // errorCode, errorMessage and acceptTime are BaseResponse fields reachable from
        // subclasses; each is written directly and then again through its setter with the same
        // value.
        errorCode = json.getInt("errorcode");
        // errorCode is already stored at this point, so a missing "errormsg" throws with the code
        // set and the message unchanged.
        errorMessage = json.getString("errormsg");
        setErrorCode(errorCode);
        setErrorMessage(errorMessage);
        // Every success key is required; a missing one throws part-way, leaving earlier setters
        // applied and later fields at their prior values.
        if(0 == errorCode){
            acceptTime = json.getString("accept_time");
            setAcceptTime(acceptTime);
            setBaiduUserId(json.getString("baidu_userid"));
            setBaiduUserName(json.getString("baidu_username"));
            setBaiduDisplayName(json.getString("baidu_displayname"));
            setBaiduPhone(json.getString("baidu_phone"));
            setBaiduEmail(json.getString("baidu_email"));
            // getString also returns a number's text, so a numeric uid arrives as its digits.
            setUid(json.getString("uid"));
            setToken(json.getString("token"));
            setUsername(json.getString("username"));
            setNickname(json.getString("nickname"));
            setProfileUrl(json.getString("profile_url"));
            // gender stays 0 until a successful parse sets it.
            setGender(json.getInt("gender"));
        }
        return this;
    }
}
