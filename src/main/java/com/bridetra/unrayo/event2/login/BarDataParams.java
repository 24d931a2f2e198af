/*
 * Holds one page request for a forum's thread list: the forum name, the good-only flag as a
 * string, and the page number and size, each passed through its getter and setter without checks.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 获取贴吧帖子列表的参数（GetBarDataTask，907）
 */
public class BarDataParams {
	// 吧名
	private String barName;
	// 是否只看精品，"0" 或 "1"
	private String onlyGood;
	// 页码，从1开始
	private int pageNum;
	// 每页条数
	private int pageSize;

	public String getBarName() {
		return barName;
	}

	public void setBarName(String barName) {
		this.barName = barName;
	}

	public String getOnlyGood() {
		return onlyGood;
	}

	public void setOnlyGood(String onlyGood) {
		this.onlyGood = onlyGood;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
