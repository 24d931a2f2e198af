/*
 * Holds the page number and page size for the friend list. Two setters write one field, so the
 * later call wins.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 我的好友列表的分页参数（509）。setPageNo 与 setPageIndex 写入、getPageNo 读出同一个页编号。
 */
public class MyFriendsParams {
	private int pageNo;
	private int pageSize;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * Same assignment as setPageNo, so calling both keeps whichever ran last.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageNo = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
