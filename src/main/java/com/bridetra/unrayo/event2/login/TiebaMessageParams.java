/*
 * Holds one page number, which stays zero until setPage runs.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 获取回复我的消息的参数（GetReplyMeTask，905）
 */
public class TiebaMessageParams {
	// 页码，从1开始
	private int page;

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageNum() {
		return page;
	}
}
