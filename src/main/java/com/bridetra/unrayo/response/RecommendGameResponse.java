/*
 * Parses a recommended games reply: on errorcode 0 it stores the accept time and builds a GameInfo
 * list from recommend_game_list, then returns this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.GameInfo;

public class RecommendGameResponse extends BaseResponse {

	private ArrayList<GameInfo> recommendGameList;

	public ArrayList<GameInfo> getRecommendGameList() {
		return recommendGameList;
	}

	public void setRecommendGameList(ArrayList<GameInfo> recommendGameList) {
		this.recommendGameList = recommendGameList;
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
			// Games are gathered in a local list and set only after every element parses, so a
			// JSONException leaves the earlier list in place; an empty array gives an empty list.
			ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
			JSONArray gameListJson = json.getJSONArray("recommend_game_list");
			int length = gameListJson.length();
			for(int i = 0; i < length; ++i){
				JSONObject gameJson = gameListJson.getJSONObject(i);
				GameInfo game = new GameInfo().parse(gameJson);
				gameList.add(game);
			}
			setRecommendGameList(gameList);
		}
		return this;
	}

}
