/*
 * Parses a reply to a topic post: error fields first, then on errorcode 0 the accept time and an
 * optional topic_id, which leaves topicId unchanged (null on a fresh instance) when absent.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicResponse extends BaseResponse {
	private String topicId;

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorcode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorcode);
		setErrorMessage(errorMsg);
		if(0 == errorcode){
			String acceptTime = json.getString("accept_time");
			setAcceptTime(acceptTime);
			if(json.has("topic_id")){
				topicId = json.getString("topic_id");
			}
		}
		return this;
	}


}
