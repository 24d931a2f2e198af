/*
 * Holds the paging of one private-message dialogue: the dialogue id, the other side's nickname and
 * uid, and the page number and size. Values pass through unchecked, and both page fields are ints
 * that read 0 until they are set.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 一段私信对话的参数（804）：对话 ID、对方的昵称与 uid、分页。setPageIndex 与 getPageNumber、
 * setPageSize 与 getPageCount 各是同一个字段。
 */
public class DialoguePageParams {
	private String dialogueId;
	private String nickname;
	private String queryUid;
	private int pageNumber;
	private int pageCount;

	public String getDialogueId() {
		return dialogueId;
	}

	public void setDialogueId(String dialogueId) {
		this.dialogueId = dialogueId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getQueryUid() {
		return queryUid;
	}

	public void setQueryUid(String queryUid) {
		this.queryUid = queryUid;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageIndex(int pageIndex) {
		this.pageNumber = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageSize(int pageSize) {
		this.pageCount = pageSize;
	}
}
