/*
 * Holds one game ad row of the topic list. TopicListView.getView reads its icon URL, name,
 * description and image list, and getItemViewType picks the ad layout for any instance of this
 * class.
 */
package com.bridetra.unrayo.event2.login;

import java.util.ArrayList;

/**
 * 话题列表里插入的游戏广告（TopicListResponse 从顶层字段填）。getId、getName 即游戏 ID 与游戏名。
 */
public class AdGame {
	// 广告在列表中的位置，只存不用
	private int adIndex;
	private String gameId;
	private String gameName;
	private String gameTag;
	private String gameDesc;
	private String gameIconUrl;
	private String downloadUrl;
	private ArrayList<String> gameImgList;

	public void setAdIndex(int adIndex) {
		this.adIndex = adIndex;
	}

	public String getId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setGameTag(String gameTag) {
		this.gameTag = gameTag;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Returned as stored, not copied; it may be null, and getView shows at most its first three
	 * entries.
	 */
	public ArrayList<String> getGameImgList() {
		return gameImgList;
	}

	public void setGameImgList(ArrayList<String> gameImgList) {
		this.gameImgList = gameImgList;
	}
}
