/*
 * Parses a JSON reply carrying an error code and message and, when that code is 0, an accept time
 * and a message list. It assigns the inherited fields directly instead of going through setters,
 * and it builds each entry with MessageItem.parseJson in array order.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import com.bridetra.unrayo.response.model.MessageItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse extends BaseResponse {

	private ArrayList<MessageItem> messages;

	public ArrayList<MessageItem> getMessages() {
		return messages;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);

		errorCode = jObject.getInt("errorcode");
		errorMessage = jObject.getString("errormsg");

		// With a nonzero code, messages is not assigned. An empty msg_list gives an empty list.
		if (errorCode == 0) {
			acceptTime = jObject.getString("accept_time");

			messages = new ArrayList<MessageItem>();
			JSONArray jMessages = jObject.getJSONArray("msg_list");
			for (int i = 0, length = jMessages.length(); i < length; i++) {
				JSONObject jMessage = jMessages.getJSONObject(i);
				MessageItem messageItem = new MessageItem().parseJson(jMessage);
				messages.add(messageItem);
			}
		}
		return this;
	}

}
