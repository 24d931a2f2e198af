package com.bridetra.unrayo.event2.login;

/**
 * 百度帐号绑定的参数（901）。setUid、setBduss、setAccountName 写入的值由 getBaiduUid、
 * getBaiduBduss、getBridetraUid 读出。
 */
public class ThirdPartyAccount {
	private String baiduUid;
	private String baiduBduss;
	private String bridetraUid;

	public String getBaiduUid() {
		return baiduUid;
	}

	public void setUid(String uid) {
		this.baiduUid = uid;
	}

	public String getBaiduBduss() {
		return baiduBduss;
	}

	public void setBduss(String bduss) {
		this.baiduBduss = bduss;
	}

	public String getBridetraUid() {
		return bridetraUid;
	}

	public void setAccountName(String accountName) {
		this.bridetraUid = accountName;
	}
}
