/*
 * Names the forum, thread and captcha kind for which a new captcha image is requested. Each field
 * is a string stored unchanged.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 刷新验证码的参数（ChangeVcodeTask，904）
 */
public class TiebaVcodeRefreshRequest {
	private String forumName;
	private String forumId;
	/**
	 * Null until setThreadId runs, and nothing here checks that a thread was given.
	 */
	private String threadId;
	// 验证码类型
	private String vcodeType;

	/** 设置吧名 */
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	/** 设置吧ID */
	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	/** 设置贴ID */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/** 设置验证码类型 */
	public void setVcodeType(String vcodeType) {
		this.vcodeType = vcodeType;
	}

	public String getForumName() {
		return forumName;
	}

	public String getThreadId() {
		return threadId;
	}

	public String getForumId() {
		return forumId;
	}

	public String getVcodeType() {
		return vcodeType;
	}
}
