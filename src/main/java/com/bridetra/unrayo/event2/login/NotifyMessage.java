/*
 * Two independent string fields with plain accessors. Nothing here parses or validates the time or
 * the url.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 打开提醒详情的参数：提醒的时间与 url（即 807 的 notify_id）。
 */
public class NotifyMessage {
	private String time;
	private String url;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
