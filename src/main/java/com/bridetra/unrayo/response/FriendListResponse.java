/*
 * Parses a friend list reply: on errorcode 0 it stores the accept time, the friend_count value and
 * a list built by FriendItem.parse from my_friends_list, then returns this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.FriendItem;

public class FriendListResponse extends BaseResponse {

	private int friendCount;
	private ArrayList<FriendItem> friends;

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public ArrayList<FriendItem> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<FriendItem> friends) {
		this.friends = friends;
	}

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorCode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);
		if(0 == errorCode){
			String acceptTime = json.getString("accept_time");
			setAcceptTime(acceptTime);
			// The count is stored as sent and never compared with the array length, so the two can
			// differ.
			setFriendCount(json.getInt("friend_count"));
			// The list is assigned only after all items parse, so a failing item leaves friends
			// unchanged.
			ArrayList<FriendItem> friends = new ArrayList<FriendItem>();
			JSONArray friendArray = json.getJSONArray("my_friends_list");
			int length = friendArray.length();
			for(int i = 0; i < length; ++i){
				JSONObject friend = friendArray.getJSONObject(i);
				friends.add(new FriendItem().parse(friend));
			}
			setFriends(friends);
		}
		return this;
	}

}
