/*
 * Fills one reply from its JSON object; when a required key is missing, parse does not throw but
 * marks the item invalid and returns it at once, so the caller checks isInvalid before using it.
 */
package com.bridetra.unrayo.response.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复我的一条消息，ReplyListResponse 的 "reply_list" 的元素：thread_id、time（秒）、content、
 * replyer{name}，可选 quote_content（被回复的我的内容）。缺少必须的项时这一条无效，不进列表。
 */
public class ReplyItem {
	// 贴ID
	private String threadId;
	// 回复时间，秒
	private String time;
	// 回复的内容
	private String content = "";
	// 被回复的我的内容
	private String replyContent = "";
	// 回复者
	private String name;
	/**
	 * Set only by parse when thread_id, time, content or replyer is absent; threadId, time and
	 * name then stay null while content and replyContent stay empty.
	 */
	private boolean invalid;

	public String getThreadId() {
		return threadId;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getName() {
		return name;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public ReplyItem parse(JSONObject json) throws JSONException {
		if (!json.has("thread_id") || !json.has("time") || !json.has("content")
				|| !json.has("replyer")) {
			invalid = true;
			return this;
		}
		threadId = json.getString("thread_id");
		time = json.getString("time");
		content = json.getString("content");
		name = json.getJSONObject("replyer").getString("name");
		if (json.has("quote_content")) {
			replyContent = json.getString("quote_content");
		}
		return this;
	}
}
