/*
 * Holds the fields of a new thread post in one mutable object. The setters fill the title,
 * content, image path, forum and thread ids, and the captcha answer with its MD5 and type. The
 * getters read back a subset of these fields. Nothing is checked, so any field never set reads as
 * null.
 */
package com.bridetra.unrayo.event2.data;

/**
 * 发帖的参数（WriteThreadTask，903）。发帖页与验证码页用 set 方法填写，任务用 get 方法读取；
 * setPicturePath 即 getImagePath。
 */
public class PostData {
	private String title;
	private String content;
	private String imagePath;
	private String forumId;
	private String forumName;
	private String threadId;
	private String vcode;
	private String vcodeMd5;
	private String vcodeType;
	private String location;
	private String extraInfo;
	private String sdkPackage;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setSdkPackage(String sdkPackage) {
		this.sdkPackage = sdkPackage;
	}

	public void setPicturePath(String picturePath) {
		this.imagePath = picturePath;
	}

	/** 设置吧ID */
	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	/** 设置贴ID */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/** 设置验证码 */
	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	/** 设置验证码的MD5 */
	public void setVcodeMd5(String vcodeMd5) {
		this.vcodeMd5 = vcodeMd5;
	}

	/** 设置验证码类型 */
	public void setVcodeType(String vcodeType) {
		this.vcodeType = vcodeType;
	}

	public String getForumId() {
		return forumId;
	}

	public String getForumName() {
		return forumName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getVcode() {
		return vcode;
	}

	public String getVcodeMd5() {
		return vcodeMd5;
	}

	/**
	 * Returns null when no picture path was set.
	 */
	public String getImagePath() {
		return imagePath;
	}

	public String getLocation() {
		return location;
	}
}
