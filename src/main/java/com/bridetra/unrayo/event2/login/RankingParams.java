/*
 * Holds the ranking kind and paging values for one ranking request. Nothing is validated, and
 * unset fields keep Java defaults.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.ConstantsHolder.RankingType;

/**
 * 排行榜的参数（701）：好友榜或全服榜与分页。
 */
public class RankingParams {
	/**
	 * Null until setRankingsType is called, so readers must handle a missing kind.
	 */
	private RankingType rankingsType;
	// 页编号
	private int pageNumber;
	// 页大小
	private int pageCount;

	public RankingType getRankingsType() {
		return rankingsType;
	}

	public void setRankingsType(RankingType rankingsType) {
		this.rankingsType = rankingsType;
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
