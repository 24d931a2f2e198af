/*
 * Parses a reply carrying friend recommendations. It always reads the error code and message, and
 * on success it turns each element of random_recommend_list into a FriendItem. No accept_time is
 * read from this reply.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import com.bridetra.unrayo.response.model.FriendItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendResponse extends BaseResponse {

	/**
	 * Package-private, so classes in the same package can reach it without the accessors.
	 */
	ArrayList<FriendItem> recommendations;

	/**
	 * @return recommendations
	 */
	public ArrayList<FriendItem> getRecommendations() {
		return recommendations;
	}

	/**
	 * @param recommendations
	 *            要设置的 recommendations
	 */
	public void setRecommendations(ArrayList<FriendItem> recommendations) {
		this.recommendations = recommendations;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {

		JSONObject jObject = new JSONObject(responseString);
		int errorCode = jObject.getInt("errorcode");
		String errorMsg = jObject.getString("errormsg");

		setErrorCode(errorCode);
		setErrorMessage(errorMsg);

		if (errorCode == 0) {

			// Built in a local that shadows the field and stored only after the loop, so a bad
			// element leaves the field untouched. An empty array stores an empty list.
			ArrayList<FriendItem> recommendations = new ArrayList<FriendItem>();
			JSONArray recommendJson = jObject
					.getJSONArray("random_recommend_list");
			for (int i = 0, length = recommendJson.length(); i < length; i++) {
				JSONObject recommendationJson = recommendJson.getJSONObject(i);
				FriendItem recommendation = new FriendItem().parseJson(recommendationJson);
				recommendations.add(recommendation);
			}
			setRecommendations(recommendations);
		}
		return this;
	}

}
