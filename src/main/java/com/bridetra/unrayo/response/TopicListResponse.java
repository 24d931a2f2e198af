/*
 * Parses a page of topics plus an optional game advertisement to show among them. On success it
 * maps sort_type to a TopicSortType and parses each topic_list element into a BarUser. Then, if
 * game_id holds a usable value, it builds an AdGame from top-level keys, keeps it in adInfo and
 * inserts it into the same list. Because the list mixes both kinds, its element type is Object,
 * and callers must check each element's type.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;
import java.util.LinkedList;

import com.bridetra.unrayo.event2.login.AdGame;
import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.util.ConstantsHolder.TopicSortType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListResponse extends BaseResponse {

	private TopicSortType sortType;
	/**
	 * Holds BarUser entries and at most one AdGame, in display order.
	 */
	private LinkedList<Object> topicList;

	/**
	 * Stays null on a fresh object unless a successful reply carries an ad.
	 */
	AdGame adInfo = null;

	public AdGame getAdInfo() {
		return adInfo;
	}

	public TopicSortType getSortType() {
		return sortType;
	}

	public LinkedList<Object> getTopics() {
		return topicList;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);
		errorCode = jObject.getInt("errorcode");
		errorMessage = jObject.getString("errormsg");
		if (errorCode == 0) {
			acceptTime = jObject.getString("accept_time");
			int type = jObject.getInt("sort_type");
			// A sort_type outside 0 to 2 leaves sortType unchanged, which is null on a fresh
			// object.
			if (type == 0) {
				sortType = TopicSortType.TYPE_NEW_REPLY;
			} else if (type == 1) {
				sortType = TopicSortType.TYPE_ALL;
			} else if (type == 2) {
				sortType = TopicSortType.TYPE_TOP;
			}

			topicList = new LinkedList<Object>();
			JSONArray jTopics = jObject.getJSONArray("topic_list");
			for (int i = 0, length = jTopics.length(); i < length; i++) {
				JSONObject jTopic = jTopics.getJSONObject(i);
				BarUser topic = new BarUser().parseJson(jTopic);
				topicList.add(topic);
			}
			System.out.println(jObject.getString("game_id"));
			// game_id must be present on every successful reply, since getString throws when it is
			// absent. The ad is built only when its value is neither the literal text null nor
			// empty.
			if (!jObject.getString("game_id").equals("null")
					&& jObject.getString("game_id") != null
					&& !jObject.getString("game_id").equals("")) {

				AdGame adItem = new AdGame();
				adItem.setAdIndex(jObject.getInt("ad_index"));
				adItem.setGameId(jObject.getString("game_id"));
				adItem.setGameName(jObject.getString("game_name"));
				adItem.setGameTag(jObject.getString("game_tag"));
				adItem.setGameDesc(jObject.getString("game_desc"));

				adItem.setGameIconUrl(jObject.getString("game_icon_url"));
				adItem.setDownloadUrl(jObject.getString("download_url"));

				ArrayList<String> gameImgList = new ArrayList<String>();
				// game_img_list must be present and must be a JSON array. Each element is read
				// with getString and kept in order.
				Object object = jObject.get("game_img_list");

				if (object != null) {
					JSONArray jsArray = (JSONArray) object;
					for (int i = 0; i < jsArray.length(); i++) {
						gameImgList.add(jsArray.getString(i));
					}
				}
				adItem.setGameImgList(gameImgList);
				adInfo = adItem;
				// the ad goes in third place, or last if the list is shorter
				if (topicList.size() >= 3) {
					// Index 2 puts the ad before the third topic. With topics A, B, C, D the list
					// becomes A, B, ad, C, D, and with A, B it becomes A, B, ad.
					topicList.add(2, adItem);
				} else {
					topicList.addLast(adItem);
				}
			}

		}

		return this;
	}

}
