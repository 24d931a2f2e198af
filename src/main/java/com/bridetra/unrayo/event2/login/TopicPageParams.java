/*
 * Holds a topic id plus one page of its comments. The paging ints start at zero and the id at
 * null.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 话题详情（话题与一页评论）的参数（302）。
 */
public class TopicPageParams {
	/**
	 * No check ties the paging values to this id; all three fields are stored independently.
	 */
	private String topicId;
	// 页编号
	private int pageNumber;
	// 页大小
	private int pageCount;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
