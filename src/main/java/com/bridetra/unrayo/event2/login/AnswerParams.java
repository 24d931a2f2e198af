/*
 * Holds the fields of a reply in one mutable object: content, image path, forum and thread ids,
 * forum name, captcha answer with its MD5 and type, quoted reply id and floor number. Setters
 * store their values and getters return them without any checks, so a field that is never set
 * reads as null.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 回复帖子的参数（ReplyPostTask，906）。
 */
public class AnswerParams {
	private String content;
	// 附带的图片路径
	private String imagePath;
	private String forumId;
	private String threadId;
	private String forumName;
	private String vcode;
	private String vcodeMd5;
	private String vcodeType;
	// 引用的回复ID
	private String quoteId;
	// 楼层
	private String floorNum;

	/** 设置回复内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 设置图片路径 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** 设置吧ID */
	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	/** 设置贴ID */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/** 设置吧名 */
	public void setForumName(String forumName) {
		this.forumName = forumName;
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

	public String getThreadId() {
		return threadId;
	}

	public String getQuoteId() {
		return quoteId;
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

	public String getFloorNum() {
		return floorNum;
	}
}
