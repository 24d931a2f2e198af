/*
 * Parses a reply listing the caller's topics. It always reads the error code and message, and on
 * success it reads the accept time, a topic count and the topic list. The list is built in a local
 * and stored with setTopics only after every element has parsed, so a failing element leaves the
 * previous topics value in place.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import com.bridetra.unrayo.response.model.MyTopicItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicListResponse extends BaseResponse {

	private int topicCount;
	private ArrayList<MyTopicItem> topics;

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public ArrayList<MyTopicItem> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<MyTopicItem> topics) {
		this.topics = topics;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);
		int errorCode = jObject.getInt("errorcode");
		String errorMsg = jObject.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);

		if (errorCode == 0) {
			setAcceptTime(jObject.getString("accept_time"));
			// my_topic_count is stored as sent and is not checked against the array length.
			// topicCount has a setter but no getter here.
			setTopicCount(jObject.getInt("my_topic_count"));
			ArrayList<MyTopicItem> topics = new ArrayList<MyTopicItem>();
			JSONArray topicList = jObject.getJSONArray("my_topic_list");
			// The count is read once. An empty my_topic_list stores an empty list, and a malformed
			// element throws JSONException before setTopics runs.
			for (int i = 0, count = topicList.length(); i < count; i++) {
				JSONObject jTopic = topicList.getJSONObject(i);
				MyTopicItem topic = (MyTopicItem) new MyTopicItem()
						.parseJson(jTopic);
				topics.add(topic);
			}

			setTopics(topics);
		}
		return this;
	}

}
