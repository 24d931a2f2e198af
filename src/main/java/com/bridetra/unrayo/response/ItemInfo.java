package com.bridetra.unrayo.response;

/**
 * Holds content, icon and title; it declares no parse method, so it is filled through setters
 * only.
 */
public class ItemInfo extends BaseResponse {

	String content;
	String icon;
	String title;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
