/*
 * Parses a reply listing topics the user took part in: on errorcode 0 it stores the accept time,
 * the reported topic count and a list of PartakeTopic objects, then returns this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.PartakeTopic;

public class PartakeTopicResponse extends BaseResponse {

	private int partakeTopicCount;
	private ArrayList<PartakeTopic> partakeTopics;

	public void setPartakeTopicCount(int partakeTopicCount) {
		this.partakeTopicCount = partakeTopicCount;
	}

	public ArrayList<PartakeTopic> getPartakeTopics() {
		return partakeTopics;
	}

	public void setPartakeTopics(ArrayList<PartakeTopic> partakeTopics) {
		this.partakeTopics = partakeTopics;
	}

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorCode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);
		if(0 == errorCode){
			setAcceptTime(json.getString("accept_time"));
			// The count is kept as sent, independent of how many entries end up in the list.
			setPartakeTopicCount(json.getInt("partake_topic_count"));

			ArrayList<PartakeTopic> topics = new ArrayList<PartakeTopic>();
			JSONArray topicListArray = json.getJSONArray("partake_topic_list");
			int length = topicListArray.length();
			for(int i = 0; i < length; ++i){
				JSONObject object = topicListArray.getJSONObject(i);
				PartakeTopic topic = new PartakeTopic().parse(object);
				// Entries whose parse returns null are dropped, so the list can be shorter than
				// the array: three objects with one null result give a list of two.
				if(topic != null)
					topics.add(topic);
			}
			setPartakeTopics(topics);
		}
		return this;
	}

}
