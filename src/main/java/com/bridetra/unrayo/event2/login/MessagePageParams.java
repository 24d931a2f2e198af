/*
 * Mutable holder for the message list tab and its paging values. Setter and getter names differ,
 * so both names must be matched when either field changes.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.MessageConstants.MsgTypeKey;

/**
 * 消息列表的分页参数（801、802、803）。setPage 与 getPageNumber、setPageSize 与 getPageCount
 * 各是同一个字段。
 */
public class MessagePageParams {
	// 哪一个标签页的列表
	private MsgTypeKey msgType;
	/**
	 * Zero until setPage is called, and no range is checked here.
	 */
	private int pageNumber;
	private int pageCount;

	public void setMsgType(MsgTypeKey msgType) {
		this.msgType = msgType;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPage(int page) {
		this.pageNumber = page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageSize(int pageSize) {
		this.pageCount = pageSize;
	}
}
