/*
 * Parses a leaderboard reply. On success it reads a board type, the caller's own entry, a list of
 * ranked entries and two counts. rankings_type 0 selects the friend board and 1 the all-player
 * board. For both, the caller's rank, nickname, profile URL and best score come from top-level
 * keys into a new RankingItem, while each rankings_list element is parsed by
 * RankingItem.parseJson. The counts are kept as the strings read with getString.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import com.bridetra.unrayo.response.model.RankingItem;
import com.bridetra.unrayo.util.ConstantsHolder.RankingType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingResponse extends BaseResponse {

	/**
	 * Null until a successful parse with rankings_type 0 or 1.
	 */
	private RankingType rankingType;
	private ArrayList<RankingItem> rankings;
	private RankingItem myRanking;
	private String friendCount;
	private String allPlayerCount;

	public String getFriendCount() {
		return friendCount;
	}

	public String getAllPlayerCount() {
		return allPlayerCount;
	}

	public RankingType getRankingType() {
		return rankingType;
	}

	public ArrayList<RankingItem> getRankings() {
		return rankings;
	}

	public RankingItem getMyRanking() {
		return myRanking;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);
		errorCode = jObject.getInt("errorcode");
		errorMessage = jObject.getString("errormsg");
		if (errorCode == 0) {
			acceptTime = jObject.getString("accept_time");
			int rankType = jObject.getInt("rankings_type");
			// A rankings_type other than 0 or 1 skips both branches, yet the list and counts are
			// still read. A type of 2, for example, yields a filled list but leaves rankingType
			// and myRanking null on a fresh object.
			if (rankType == 0) {

				rankingType = RankingType.TYPE_FRIEND;

				// 好友排名中的自己排名和其他玩家排名
				RankingItem myFriendRanking = new RankingItem();

				myFriendRanking.setRanking(jObject.getString("ranking"));
				myFriendRanking.setNickname(jObject.getString("nickname"));
				myFriendRanking.setProfileUrl(jObject.getString("profile_url"));
				myFriendRanking.setBestScore(jObject.getString("best_score"));

				myRanking = myFriendRanking;
			} else if (rankType == 1) {

				rankingType = RankingType.TYPE_ALL;

				RankingItem myGlobalRanking = new RankingItem();
				myGlobalRanking.setRanking(jObject.getString("ranking"));
				myGlobalRanking.setNickname(jObject.getString("nickname"));
				myGlobalRanking.setProfileUrl(jObject.getString("profile_url"));
				myGlobalRanking.setBestScore(jObject.getString("best_score"));

				myRanking = myGlobalRanking;
			}

			// The list is stored in the field before its elements are parsed, so if one element
			// throws, getRankings returns the entries parsed so far.
			rankings = new ArrayList<RankingItem>();

			JSONArray jRankings = jObject.getJSONArray("rankings_list");
			for (int i = 0, length = jRankings.length(); i < length; i++) {
				JSONObject jRanking = jRankings.getJSONObject(i);
				RankingItem ranking = new RankingItem().parseJson(jRanking);
				rankings.add(ranking);
			}

			// Both counts are read after the list, so a missing count key throws JSONException
			// with rankings already filled.
			friendCount = jObject.getString("count_my_friends");
			allPlayerCount = jObject.getString("count_all_player");
		}
		return this;
	}

}
