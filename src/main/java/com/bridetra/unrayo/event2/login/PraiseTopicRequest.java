/*
 * Holds the id of the topic to praise, stored without validation.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 赞话题的参数（306）。
 */
public class PraiseTopicRequest {
	private String topicId;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
}
