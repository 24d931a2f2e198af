/*
 * Single id string with plain accessors, null until setTopicId runs.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 删除话题的参数（305）。
 */
public class TopicIdParams {
	private String topicId;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
}
