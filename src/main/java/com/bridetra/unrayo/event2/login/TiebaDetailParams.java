/*
 * Collects the thread id, target post, loading switches, order and paging for one detail request.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 获取帖子详情的参数（GetThreadDetailTask，902）。设置与读取用的是两套名字：
 * replyId 即 postId，page 即 pageNum。
 */
public class TiebaDetailParams {
	private String threadId;
	private String postId;
	/**
	 * The switches are boxed Booleans, so each can be null as well as true or false, and code that
	 * unboxes them must handle null.
	 */
	private Boolean loadDetail;
	private Boolean loadReplies;
	private Boolean reverseOrder;
	// 页码，从1开始
	private int pageNum;
	/**
	 * Zero until setPageSize runs; no minimum or maximum is applied.
	 */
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
		this.loadDetail = loadDetail;
	}

	public Boolean getLoadDetail() {
		return loadDetail;
	}

	public void setLoadReplies(Boolean loadReplies) {
		this.loadReplies = loadReplies;
	}

	public Boolean getLoadReplies() {
		return loadReplies;
	}

	public void setReverseOrder(Boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	public Boolean getReverseOrder() {
		return reverseOrder;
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
