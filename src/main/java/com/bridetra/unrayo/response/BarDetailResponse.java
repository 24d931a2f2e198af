/*
 * Turns a JSON reply string into a detail object holding a message count, a player count, an
 * optional bar name and recommend number, and three lists built from nested objects by the BarUser
 * and GameInfo parsers. parse reads errorcode and errormsg first. It fills the remaining fields
 * only when the code is 0, then returns this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.response.model.GameInfo;

public class BarDetailResponse extends BaseResponse {
	
	private int msgNum;
	/**
	 * Kept as the raw player_count string; no numeric conversion is done.
	 */
	private String playerCount;
	private List<BarUser> headList;
	private List<BarUser> recommendList;
	private List<GameInfo> recommendGameList;
	private String barName;
	/**
	 * Stays 0 when tieba_recommend_number is absent, so a sent 0 cannot be told apart from a
	 * missing key.
	 */
	private int tiebaRecommendNumber;

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public int getTiebaRecommendNumber() {
		return tiebaRecommendNumber;
	}

	public void setTiebaRecommendNumber(int tiebaRecommendNumber) {
		this.tiebaRecommendNumber = tiebaRecommendNumber;
	}

	public String getPlayerCount() {
		return playerCount;
	}

	public void setPlayerCount(String playerCount) {
		this.playerCount = playerCount;
	}

	public List<BarUser> getHeadList() {
		return headList;
	}

	public void setHeadList(List<BarUser> headList) {
		this.headList = headList;
	}

	public List<BarUser> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(List<BarUser> recommendList) {
		this.recommendList = recommendList;
	}

	public List<GameInfo> getRecommendGameList() {
		return recommendGameList;
	}

	public void setRecommendGameList(List<GameInfo> recommendGameList) {
		this.recommendGameList = recommendGameList;
	}

	public String getBarName() {
		return barName;
	}

	public void setBarName(String barName) {
		this.barName = barName;
	}

	/**
	 * Throws JSONException when content is not a JSON object or a required key is missing
	 * (errorcode, errormsg, accept_time, msg_num, player_count or any of the three arrays); fields
	 * set before the throw keep their new values.
	 */
	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorCode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);
		// A nonzero code leaves every detail field as it was, so an instance reused after an error
		// still holds its earlier data.
		if(0 == errorCode){
			String acceptTime = json.getString("accept_time");
			setAcceptTime(acceptTime);
			setMsgNum(json.getInt("msg_num"));
			// These two keys are optional; when absent, the field keeps its prior value (0 or null
			// on a fresh instance).
			if(json.has("tieba_recommend_number"))
			{
				setTiebaRecommendNumber(json.getInt("tieba_recommend_number"));
			}
			if(json.has("barname"))
			{
				setBarName(json.getString("barname"));
			}
			setPlayerCount(json.getString("player_count"));
			
			// Each list is filled in a local variable and assigned only after its loop ends, so a
			// failing element leaves the field untouched; an empty array yields an empty, non-null
			// list.
			List<BarUser> barUsers = new ArrayList<BarUser>();
			JSONArray headList = json.getJSONArray("head_list");
			int length = headList.length();
			for(int i = 0; i < length; ++i){
				JSONObject head = headList.getJSONObject(i);
				barUsers.add(new BarUser().parse(head));
			}
			setHeadList(barUsers);
			
			List<BarUser> recommendUsers = new ArrayList<BarUser>();
			JSONArray recommendList = json.getJSONArray("recommend_list");
			length = recommendList.length();
			for(int i = 0; i < length; ++i){
				JSONObject recommend = recommendList.getJSONObject(i);
				recommendUsers.add(new BarUser().parse(recommend));
			}
			setRecommendList(recommendUsers);
			
			List<GameInfo> recommendGame = new ArrayList<GameInfo>();
			JSONArray recommendGameArray = json.getJSONArray("recommend_game_list");
			length = recommendGameArray.length();
			for(int i = 0; i < length; ++i){
				JSONObject game = recommendGameArray.getJSONObject(i);
				recommendGame.add(new GameInfo().parse(game));
			}
			setRecommendGameList(recommendGame);
		}
		return this;
	}
}
