/*
 * One string field with plain accessors, null until set.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 头像上传成功后的新头像地址。
 */
public class ProfileUploadResult {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
