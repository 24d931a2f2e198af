/*
 * Fills one photo thread from tid, title and pic_id, all read with getString, so parse throws
 * JSONException if any is missing and otherwise returns the same object for chaining.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片帖，PhotoListResponse 的 "thread_list" 的元素：tid、title、pic_id 都必须有。
 * 图片地址是 PhotoListResponse 的 pic_prefix 加上 pic_id。
 */
public class ThreadSummary {
	// 贴ID
	private String threadId;
	// 标题
	private String title;
	// 图片ID
	private String picId;

	public String getThreadId() {
		return threadId;
	}

	public String getTitle() {
		return title;
	}

	public String getPicId() {
		return picId;
	}

	public ThreadSummary parse(JSONObject json) throws JSONException {
		threadId = json.getString("tid");
		title = json.getString("title");
		picId = json.getString("pic_id");
		return this;
	}
}
