/*
 * Three strings for one binding request: the Baidu uid and its BDUSS credential, paired with the
 * local account uid in bridetraUid.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 百度帐号绑定的参数（901）。
 */
public class ThirdPartyAccount {
	private String baiduUid;
	private String baiduBduss;
	/**
	 * The account on this side that the Baidu identity is bound to.
	 */
	private String bridetraUid;

	public String getBaiduUid() {
		return baiduUid;
	}

	public void setBaiduUid(String baiduUid) {
		this.baiduUid = baiduUid;
	}

	public String getBaiduBduss() {
		return baiduBduss;
	}

	public void setBaiduBduss(String baiduBduss) {
		this.baiduBduss = baiduBduss;
	}

	public String getBridetraUid() {
		return bridetraUid;
	}

	public void setBridetraUid(String bridetraUid) {
		this.bridetraUid = bridetraUid;
	}
}
