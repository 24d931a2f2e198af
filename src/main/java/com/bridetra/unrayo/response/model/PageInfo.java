/*
 * Reads the page number and the more-pages flag; parse throws JSONException when either key is
 * missing.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表的页码信息，ForumPageResponse 的 "page"：current_page 和 has_more 都必须有，has_more 为1表示还有下一页。
 */
public class PageInfo {
	// 当前页，从1开始
	private int currentPage;
	// 是否还有下一页
	private boolean hasMore;

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public PageInfo parse(JSONObject json) throws JSONException {
		currentPage = json.getInt("current_page");
		// Only exactly 1 counts as more; 0, 2 or any other number gives false.
		hasMore = json.getInt("has_more") == 1;
		return this;
	}
}
