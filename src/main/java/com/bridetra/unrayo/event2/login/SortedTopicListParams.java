/*
 * Holds the sort order and paging for the topic list request. The ints start at zero and sortType
 * at null.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.ConstantsHolder.TopicSortType;

/**
 * 话题列表的参数（301）：排序方式与分页。
 */
public class SortedTopicListParams {
	/**
	 * Left null if never set; this class supplies no default sort order.
	 */
	private TopicSortType sortType;
	// 页编号
	private int pageNumber;
	// 页大小
	private int pageCount;

	public TopicSortType getSortType() {
		return sortType;
	}

	public void setSortType(TopicSortType sortType) {
		this.sortType = sortType;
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
