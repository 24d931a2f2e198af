/*
 * Reads one partaken topic with opt methods; parse fills every field of this object before
 * deciding whether to return it or null.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 我参与过的话题（partake_topic_list 的一行）：怎样参与（1 为赞，其他为评论）、话题标签与时间。
 */
public class PartakeTopic {
	private String topicId;
	private int type;
	private String label;
	private String time;

	/**
	 * 没有 topic_id 的行返回 null，列表跳过它。
	 */
	public PartakeTopic parse(JSONObject json) {
		topicId = json.optString("topic_id");
		type = json.optInt("partake_type");
		label = json.optString("label");
		time = json.optString("time");
		// An absent topic_id yields an empty string, so length 0 is the test for a missing id.
		return topicId.length() > 0 ? this : null;
	}

	public String getTopicId() {
		return topicId;
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public String getTime() {
		return time;
	}
}
