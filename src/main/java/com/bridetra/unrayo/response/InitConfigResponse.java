/*
 * Holds the account and feature settings from an initialization reply and fills them from its
 * JSON. parseJson always records the error code and message. Only when the code is 0 does it read
 * the account fields (uid, token, names, profile URL, gender, bar name) and the two switch flags,
 * and then it marks both ready flags true. The ready flags therefore tell callers whether a
 * successful reply was fully parsed into this object.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigResponse extends BaseResponse {

	private String uid;
	private String token;
	private String username;
	private String nickname;
	private String profileUrl;
	private int gender;
	private String barName;
	/**
	 * Both switches are read with JSONObject.getBoolean, which accepts a JSON boolean or the
	 * strings "true" and "false" in any letter case, and throws JSONException on anything else.
	 */
	private boolean sdkSwitcher;
	private boolean rankSwitcher;

	/**
	 * parseJson assigns neither extraValue nor extraText, and only getters are exposed for them.
	 */
	private String extraValue;

	private String extraText;

	/**
	 * Both flags start false and are set true together only after every success field has parsed.
	 * If an exception is thrown midway, they stay false on a fresh object.
	 */
	private boolean configReady;
	private boolean sessionReady;

	/**
	 * @return uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            要设置的 uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            要设置的 token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            要设置的 username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @param nickname
	 *            要设置的 nickname
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @return profileUrl
	 */
	public String getProfileUrl() {
		return profileUrl;
	}

	/**
	 * @param profileUrl
	 *            要设置的 profileUrl
	 */
	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	/**
	 * @return gender
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            要设置的 gender
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * @return barName
	 */
	public String getBarName() {
		return barName;
	}

	/**
	 * @param barName
	 *            要设置的 barName
	 */
	public void setBarName(String barName) {
		this.barName = barName;
	}

	/**
	 * @return sdkSwitcher
	 */
	public boolean isSdkSwitcher() {
		return sdkSwitcher;
	}

	/**
	 * @param sdkSwitcher
	 *            要设置的 sdkSwitcher
	 */
	public void setSdkSwitcher(boolean sdkSwitcher) {
		this.sdkSwitcher = sdkSwitcher;
	}

	/**
	 * @return rankSwitcher
	 */
	public boolean isRankSwitcher() {
		return rankSwitcher;
	}

	/**
	 * @param rankSwitcher
	 *            要设置的 rankSwitcher
	 */
	public void setRankSwitcher(boolean rankSwitcher) {
		this.rankSwitcher = rankSwitcher;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public String getExtraText() {
		return extraText;
	}

	public boolean isConfigReady() {
		return configReady;
	}

	public void setConfigReady(boolean configReady) {
		this.configReady = configReady;
	}

	public boolean isSessionReady() {
		return sessionReady;
	}

	public void setSessionReady(boolean sessionReady) {
		this.sessionReady = sessionReady;
	}

	/**
	 * Reads errorcode and errormsg into locals and passes them to the inherited setters. A missing
	 * key or a wrongly typed value throws JSONException before anything is stored.
	 */
	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);
		int errorCode = jObject.getInt("errorcode");
		String errorMsg = jObject.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);

		// Success keys are read in this order, and each one is stored as soon as it is read. If
		// gender is missing, for example, uid through profileUrl stay set, while barName, both
		// switches and both ready flags do not.
		if (errorCode == 0) {
			setAcceptTime(jObject.getString("accept_time"));
			setUid(jObject.getString("uid"));
			setToken(jObject.getString("token"));
			setUsername(jObject.getString("username"));
			setNickname(jObject.getString("nickname"));
			setProfileUrl(jObject.getString("profile_url"));
			setGender(jObject.getInt("gender"));
			setBarName(jObject.getString("barname"));
			setSdkSwitcher(jObject.getBoolean("sdk_switcher"));
			setRankSwitcher(jObject.getBoolean("rank_switcher"));
			setConfigReady(true);
			setSessionReady(true);
		}

		return this;
	}

	/**
	 * Lists the parsed fields for logging. The token, profileUrl, acceptTime and both ready flags
	 * are left out.
	 */
	@Override
	public String toString() {

		// Reads the inherited errorCode and errorMessage fields directly. The parts are appended
		// with no separators, so the output runs together, like "errorCode = 0errorMsg = okuid =
		// ...". Gender appears as its int value.
		StringBuilder sb = new StringBuilder("InitCOnfigResult == ");
		sb.append("{");
		sb.append("errorCode = ").append(errorCode);
		sb.append("errorMsg = ").append(errorMessage);
		sb.append("uid = ").append(uid);
		sb.append("userName = ").append(username);
		sb.append("nickName = ").append(nickname);
		sb.append("gender = ").append(gender);
		sb.append("barname = ").append(barName);
		sb.append("sdk_switcher = ").append(sdkSwitcher);
		sb.append("rank_switcher = ").append(rankSwitcher);
		sb.append("}");

		return sb.toString();
	}
}
