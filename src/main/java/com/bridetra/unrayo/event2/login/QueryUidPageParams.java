/*
 * Paging values plus the uid whose topics are listed. The ints default to zero and queryUid to
 * null until their setters run.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 某用户发布的话题的分页参数（504）。
 */
public class QueryUidPageParams {
	// 页编号
	private int pageNumber;
	// 页大小
	private int pageCount;
	/**
	 * Stored independently of the paging values; nothing checks that it is set.
	 */
	private String queryUid;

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

	public String getQueryUid() {
		return queryUid;
	}

	public void setQueryUid(String queryUid) {
		this.queryUid = queryUid;
	}
}
