/*
 * Fills one reminder row from JSON; notify_title, url and time are optional, each becoming an
 * empty string when absent, and parse returns the same object.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 系统提醒列表的一行；url 是提醒的 ID，详情页用它请求正文（807 的 notify_id）。
 */
public class NotifyItem {
	private String notifyTitle;
	private String url;
	private String time;

	public NotifyItem parse(JSONObject json) {
		notifyTitle = json.optString("notify_title");
		url = json.optString("url");
		time = json.optString("time");
		return this;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}
}
