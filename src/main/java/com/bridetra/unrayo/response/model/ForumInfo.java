/*
 * Fills the forum's id and name; parse throws JSONException if either key is missing, so a page
 * without them fails to parse.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吧的信息，ForumPageResponse 的 "forum"：id、name 都必须有。
 */
public class ForumInfo {
	// 吧ID
	private String id;
	// 吧名
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ForumInfo parse(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.getString("name");
		return this;
	}
}
