/*
 * Parses a topic-detail reply. On success it reads the accept time, a topic header taken from the
 * top-level object itself, and the list of comments, each built by CommentItem.parseJson in array
 * order.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.response.model.CommentItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailResponse extends BaseResponse {

	private BarUser topic;
	private ArrayList<CommentItem> comments;

	public BarUser getTopic() {
		return topic;
	}

	public ArrayList<CommentItem> getComments() {
		return comments;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);

		// These locals shadow the inherited fields, so the values reach this object only through
		// the setters below.
		int errorCode = jObject.getInt("errorcode");
		String errorMessage = jObject.getString("errormsg");

		setErrorCode(errorCode);
		setErrorMessage(errorMessage);

		if (errorCode == 0) {
			setAcceptTime(jObject.getString("accept_time"));
			// A reply without topic_id yields a null topic while the comments are still parsed.
			// When the key is present, the whole top-level object, not a nested one, is handed to
			// BarUser.parseJson.
			if (jObject.has("topic_id")) {
				topic = new BarUser().parseJson(jObject);
			} else {
				topic = null;
			}
			// comments is assigned before the loop, so if an element throws, getComments holds the
			// comments parsed up to that point.
			comments = new ArrayList<CommentItem>();
			JSONArray jComments = jObject.getJSONArray("comment_list");

			for (int i = 0, length = jComments.length(); i < length; i++) {
				JSONObject jComment = jComments.getJSONObject(i);
				CommentItem comment = new CommentItem().parseJson(jComment);
				comments.add(comment);
			}
		}

		return this;
	}

}
