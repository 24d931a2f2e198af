/*
 * Fills one game row from JSON; all six keys are optional and a missing one becomes an empty
 * string, so callers test for empty text rather than null. parse forwards to parseJson and both
 * return the same object.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 一款游戏：推荐游戏、在玩的游戏与更多游戏的一行。
 */
public class GameInfo {
	private String gameId;
	private String gameName;
	private String iconUrl;
	// 打开游戏的地址
	private String gameUrl;
	private String packageName;
	private String downloadUrl;

	public GameInfo parse(JSONObject json) {
		return parseJson(json);
	}

	public GameInfo parseJson(JSONObject json) {
		gameId = json.optString("game_id");
		gameName = json.optString("game_name");
		iconUrl = json.optString("icon_url");
		gameUrl = json.optString("game_url");
		packageName = json.optString("package_name");
		downloadUrl = json.optString("download_url");
		return this;
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getGameUrl() {
		return gameUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
