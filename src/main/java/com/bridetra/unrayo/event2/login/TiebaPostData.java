/*
 * Carries a post or reply that is waiting on a captcha: the text and picture to send again, the
 * thread it belongs to, the captcha image and its check values, and the view to go back to
 * afterwards.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.event2.ViewType;

/**
 * 发帖或回复需要验证码时交给验证码页面的数据。set 方法由发帖页、详情页填写，get 方法由验证码页读取。
 */
public class TiebaPostData {
	private String forumName;
	private ViewType viewType;
	/**
	 * Together with vcodeMd5 and vcodeType this describes one captcha, so replacing one of them
	 * without the others mixes values from different captchas.
	 */
	private String vcodePicUrl;
	private String title;
	private String content;
	/**
	 * Stays null unless setPicturePath is called, and getPicturePath returns it exactly as stored.
	 */
	private String picturePath;
	private String forumId;
	private String threadId;
	private String vcodeMd5;
	private String vcodeType;
	private String extraInfo;
	private String sdkPackage;

	/**
	 * Setters are plain assignments with no checks; each can be called any number of times and the
	 * last value wins.
	 */
	public void setVcodePicUrl(String vcodePicUrl) {
		this.vcodePicUrl = vcodePicUrl;
	}

	public void setVcodeMd5(String vcodeMd5) {
		this.vcodeMd5 = vcodeMd5;
	}

	public void setVcodeType(String vcodeType) {
		this.vcodeType = vcodeType;
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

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
		this.picturePath = picturePath;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/** 吧名 */
	public String getForumName() {
		return forumName;
	}

	/** 验证通过后要回到的页面 */
	public ViewType getViewType() {
		return viewType;
	}

	/** 验证码图片地址 */
	public String getVcodePicUrl() {
		return vcodePicUrl;
	}

	/** 标题 */
	public String getTitle() {
		return title;
	}

	/** 内容 */
	public String getContent() {
		return content;
	}

	/** 吧ID */
	public String getForumId() {
		return forumId;
	}

	/** 贴ID */
	public String getThreadId() {
		return threadId;
	}

	/** 验证码MD5 */
	public String getVcodeMd5() {
		return vcodeMd5;
	}

	/** 验证码类型 */
	public String getVcodeType() {
		return vcodeType;
	}
}
