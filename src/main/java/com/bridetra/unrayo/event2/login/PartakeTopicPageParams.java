/*
 * Two paging ints that default to zero and are stored as given, with no range check or link
 * between them.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 我参与的话题的分页参数（508）。
 */
public class PartakeTopicPageParams {
	// 页编号
	private int pageNumber;
	// 页大小
	private int pageCount;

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
