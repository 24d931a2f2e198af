/*
 * Stand-in for the Baidu account SDK (sapi2): the data of a sign-in result.
 */
package com.baidu.sapi2.model;

/**
 * On success: the account and its session (bduss, ptoken). When a captcha is needed (257, 6):
 * only mVcodeStr, the key of the captcha image to ask for.
 */
public class LoginResponse {
	public String mVcodeStr;
	public String mBduss;
	public String mPtoken;
	public String mUsername;
	public String mUid;
}
