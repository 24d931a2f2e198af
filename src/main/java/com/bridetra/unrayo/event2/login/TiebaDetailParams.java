package com.bridetra.unrayo.event2.login;

/**
 * 获取帖子详情的参数（GetThreadDetailTask，902）。设置与读取用的是两套名字：
 * replyId 即 postId，page 即 pageNum，loadDetail 即 direction，loadReplies 即 onlyAuthor，
 * reverseOrder 即 sortOrder。
 */
public class TiebaDetailParams {
	private String threadId;
	private String postId;
	private Boolean direction;
	private Boolean onlyAuthor;
	private Boolean sortOrder;
	// 页码，从1开始
	private int pageNum;
	private int pageSize;

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public void setReplyId(String replyId) {
		this.postId = replyId;
	}

	public String getPostId() {
		return postId;
	}

	public void setLoadDetail(Boolean loadDetail) {
		this.direction = loadDetail;
	}

	public Boolean getDirection() {
		return direction;
	}

	public void setLoadReplies(Boolean loadReplies) {
		this.onlyAuthor = loadReplies;
	}

	public Boolean getOnlyAuthor() {
		return onlyAuthor;
	}

	public void setReverseOrder(Boolean reverseOrder) {
		this.sortOrder = reverseOrder;
	}

	public Boolean getSortOrder() {
		return sortOrder;
	}

	public void setPage(int page) {
		this.pageNum = page;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}
}
